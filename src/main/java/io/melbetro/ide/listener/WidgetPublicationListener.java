/*
 * Marks draft widget copies as published when a page or site layout is published. It registers on
 * two layout publication events, reads the layout of the published page or site from the
 * LayoutService, and passes it with a layout key and the event source to
 * WidgetService.publishDraftCopies. Failures are caught and logged as a warning, not rethrown to
 * the event sender.
 */
package io.melbetro.ide.listener;

import io.melbetro.ide.service.WidgetService;

import jakarta.annotation.PostConstruct;

import org.exoplatform.portal.config.model.Page;
import org.exoplatform.portal.config.model.PortalConfig;
import org.exoplatform.portal.mop.SiteKey;
import org.exoplatform.portal.mop.page.PageKey;
import org.exoplatform.portal.mop.service.LayoutService;
import org.exoplatform.services.listener.Event;
import org.exoplatform.services.listener.Listener;
import org.exoplatform.services.listener.ListenerService;
import org.exoplatform.services.log.ExoLogger;
import org.exoplatform.services.log.Log;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Marks the draft widget copies present in the layout of a published page or
 * site as published.
 */
@Component
public class WidgetPublicationListener extends Listener<String, Object> {

  private static final Log LOG = ExoLogger.getLogger(WidgetPublicationListener.class);

  @Autowired
  private ListenerService  listenerService;

  @Autowired
  private LayoutService    layoutService;

  @Autowired
  private WidgetService    widgetService;

  @PostConstruct
  public void init() {
    // Registration runs after injection, because listenerService must already be set.
    listenerService.addListener("layout.page.published", this);
    listenerService.addListener("layout.site.published", this);
  }

  @Override
  public void onEvent(Event<String, Object> event) {
    Object data = event.getData();
    try {
      // A page event carries the page reference as a String, which is parsed into a PageKey to
      // load the page.
      if (data instanceof String pageRef) {
        Page page = layoutService.getPage(PageKey.parse(pageRef));
        widgetService.publishDraftCopies(pageRef, page, event.getSource());
      } else if (data instanceof SiteKey siteKey) {
        // A site that is not found gives a null layout, which is passed on as is.
        PortalConfig site = layoutService.getPortalConfig(siteKey);
        // Site layouts are keyed with WidgetService.layoutKey, the same helper the MCP tool uses
        // for its live layout key.
        widgetService.publishDraftCopies(WidgetService.layoutKey(siteKey),
                                         site == null ? null : site.getPortalLayout(),
                                         event.getSource());
      }
    } catch (Exception e) {
      LOG.warn("Widget copies of published layout {} could not be marked published",
               data,
               e);
    }
  }
}
