package org.exoplatform.portal.config.model;

/** Stand-in for the platform's page: the root container of its layout. */
public class Page extends Container {
}
