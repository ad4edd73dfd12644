package org.exoplatform.commons.exception;

/** Stand-in for the platform's checked "not found" exception. */
public class ObjectNotFoundException extends Exception {

  public ObjectNotFoundException(String message) {
    super(message);
  }
}
