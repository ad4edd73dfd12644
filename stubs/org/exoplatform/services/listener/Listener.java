package org.exoplatform.services.listener;

/** Stand-in for the platform's event listener. */
public abstract class Listener<S, D> {

  public abstract void onEvent(Event<S, D> event) throws Exception;
}
