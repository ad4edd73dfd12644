package org.exoplatform.portal.config.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/** Stand-in for the platform's layout container. */
@Getter
public class Container extends ModelObject {

  private final List<ModelObject> children = new ArrayList<>();
}
