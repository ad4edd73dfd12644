package org.exoplatform.services.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the platform's listener service: listeners by event name, in memory. */
public class ListenerService {

  private final Map<String, List<Listener>> listeners = new HashMap<>();

  public void addListener(String name, Listener<?, ?> listener) {
    listeners.computeIfAbsent(name, k -> new ArrayList<>()).add(listener);
  }

  @SuppressWarnings("unchecked")
  public void broadcast(String name, Object source, Object data) throws Exception {
    // Runs each listener inline; eXo's service pools those marked @Asynchronous.
    for (Listener listener : listeners.getOrDefault(name, List.of())) {
      listener.onEvent(new Event<>(name, source, data));
    }
  }
}
