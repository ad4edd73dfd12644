package io.melbetro.ide.constant;

/**
 * Widget specific type. No code sets one yet.
 */
public enum WidgetType {
}
