package org.exoplatform.portal.mop;

import lombok.Value;

/** Stand-in for the platform's site key: a site type name ("portal") and a site name. */
@Value
public class SiteKey {

  String typeName;

  String name;
}
