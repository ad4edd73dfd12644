package org.exoplatform.portal.config.model;

import org.exoplatform.portal.mop.SiteKey;

import lombok.Value;

/** Stand-in for the platform's site: its id, key and layout. */
@Value
public class PortalConfig {

  long id;

  SiteKey siteKey;

  Container portalLayout;
}
