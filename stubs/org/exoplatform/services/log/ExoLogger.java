package org.exoplatform.services.log;

import org.slf4j.LoggerFactory;

/** Stand-in for the platform's logger factory: hands on to SLF4J. */
public final class ExoLogger {

  public static Log getLogger(Class<?> type) {
    return new Log(LoggerFactory.getLogger(type));
  }
}
