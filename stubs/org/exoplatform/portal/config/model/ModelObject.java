package org.exoplatform.portal.config.model;

/** Stand-in for the platform's layout node: a container or a window. */
public abstract class ModelObject {
}
