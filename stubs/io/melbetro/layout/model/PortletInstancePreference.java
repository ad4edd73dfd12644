package io.melbetro.layout.model;

/** Stand-in for the platform's window preference. */
public record PortletInstancePreference(String name, String value) {
}
