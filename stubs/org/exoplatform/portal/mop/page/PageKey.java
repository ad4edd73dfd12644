package org.exoplatform.portal.mop.page;

import org.exoplatform.portal.mop.SiteKey;

import lombok.Value;

/** Stand-in for the platform's page key, written "type::owner::name". */
@Value
public class PageKey {

  SiteKey site;

  String name;

  public static PageKey parse(String ref) {
    String[] parts = ref.split("::", -1);
    if (parts.length != 3) {
      throw new IllegalArgumentException("Not a page reference: " + ref);
    }
    return new PageKey(new SiteKey(parts[0], parts[1]), parts[2]);
  }

  public String format() {
    return site.getTypeName() + "::" + site.getName() + "::" + name;
  }
}
