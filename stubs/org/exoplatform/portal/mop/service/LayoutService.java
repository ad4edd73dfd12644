package org.exoplatform.portal.mop.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.exoplatform.portal.config.model.Container;
import org.exoplatform.portal.config.model.Page;
import org.exoplatform.portal.config.model.PortalConfig;
import org.exoplatform.portal.mop.SiteKey;
import org.exoplatform.portal.mop.page.PageKey;

/** Stand-in for the platform's layout service: sites and pages in memory, made when first asked. */
public class LayoutService {

  private final Map<SiteKey, PortalConfig> sites = new HashMap<>();

  private final Map<PageKey, Page> pages = new HashMap<>();

  private final AtomicLong ids = new AtomicLong();

  public Page getPage(PageKey key) {
    return pages.get(key);
  }

  public PortalConfig getPortalConfig(SiteKey key) {
    return sites.get(key);
  }

  public PortalConfig getPortalConfig(long id) {
    return sites.values().stream().filter(site -> site.getId() == id).findFirst().orElse(null);
  }

  public Page createPage(PageKey key) {
    return pages.computeIfAbsent(key, k -> new Page());
  }

  public PortalConfig createSite(SiteKey key) {
    return sites.computeIfAbsent(key, k -> new PortalConfig(newId(), k, new Container()));
  }

  public long newId() {
    return ids.incrementAndGet();
  }
}
