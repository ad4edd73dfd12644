package io.melbetro.layout.model;

/** Stand-in for the platform's code of a window. */
public record ApplicationCode(String html, String css, String js) {
}
