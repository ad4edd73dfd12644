package org.exoplatform.services.listener;

import lombok.Value;

/** Stand-in for the platform's listener event. */
@Value
public class Event<S, D> {

  String name;

  S source;

  D data;
}
