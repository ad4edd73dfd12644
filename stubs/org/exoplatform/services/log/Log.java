package org.exoplatform.services.log;

import org.slf4j.Logger;

import lombok.RequiredArgsConstructor;

/** Stand-in for the platform's logger: hands on to SLF4J. */
@RequiredArgsConstructor
public class Log {

  private final Logger logger;

  public void warn(String format, Object... args) {
    logger.warn(format, args);
  }

  public void debug(String format, Object... args) {
    logger.debug(format, args);
  }
}
