package io.melbetro.layout.model;

import java.util.List;

import org.exoplatform.portal.config.model.Container;
import org.exoplatform.portal.config.model.PortalConfig;

/** Stand-in for the platform's windows resolved in a layout (liveSite is null for a page). */
public record DraftWindows(PortalConfig liveSite, Container liveLayout, List<ApplicationSettingsContext> contexts,
                           boolean createDraft) {
}
