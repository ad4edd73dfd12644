package org.exoplatform.portal.config.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Stand-in for the platform's window: an application instance in a layout. */
@Getter
@AllArgsConstructor
public class Application extends ModelObject {

  private final long id;

  private final String contentId;

  private final String title;

  private final String description;

  private final Map<String, String> preferences;
}
