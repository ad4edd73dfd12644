package io.melbetro.ide.mcp.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Result of a widget code update through the IDE MCP tools.
 */
public record WidgetCodeResult(@JsonProperty(value = "application_id") String applicationId,
                               @JsonProperty(value = "widget_id") long widgetId,
                               @JsonProperty(value = "html") String html,
                               @JsonProperty(value = "css") String css,
                               @JsonProperty(value = "js") String js,
                               @JsonProperty(value = "draft_created") boolean draftCreated) {
}
