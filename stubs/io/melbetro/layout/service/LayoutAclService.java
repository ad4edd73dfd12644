package io.melbetro.layout.service;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Value;

/** Stand-in for the platform's layout permissions: the administrators are the names in a setting. */
public class LayoutAclService {

  @Value("${melbetro.layout.administrators:root}")
  private String[] administrators;

  public boolean isAdministrator(String username) {
    return ArrayUtils.contains(administrators, username);
  }
}
