package io.melbetro.layout.model;

import java.util.Map;

import lombok.Value;

/** Stand-in for the platform's view of one window to read or write. */
@Value
public class ApplicationSettingsContext {

  long applicationId;

  String contentId;

  boolean siteContainer;

  Map<String, String> preferences;
}
