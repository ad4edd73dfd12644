package io.melbetro.layout.model;

import java.util.List;

import lombok.Data;

/** Stand-in for the platform's description of a new window. */
@Data
public class PortletInstance {

  private String contentId;

  private String name;

  private String description;

  private List<PortletInstancePreference> preferences;
}
