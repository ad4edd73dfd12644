/*
 * Keeps each WidgetPortlet window's HTML, CSS and JS in one row that WidgetDAO finds by window id.
 * Until a row exists, code comes from the JSON in the window's "data.init" preference, and that
 * JSON also seeds the row on its first write. Writes need an administrator and tag the row with
 * DRAFT_OF, the live layout key; publishDraftCopies walks a published layout tree and drops the
 * matching tags.
 */
package io.melbetro.ide.service;

import io.melbetro.ide.dao.WidgetDAO;
import io.melbetro.ide.entity.WidgetEntity;
import io.melbetro.ide.mcp.WidgetMcpTool;
import io.melbetro.ide.model.Widget;
import io.melbetro.layout.model.ApplicationCode;
import io.melbetro.layout.model.ApplicationSettingsContext;
import io.melbetro.layout.service.LayoutAclService;
import io.melbetro.social.util.JsonUtils;

import java.time.LocalDateTime;

import org.apache.commons.lang3.StringUtils;
import org.exoplatform.commons.exception.ObjectNotFoundException;
import org.exoplatform.portal.config.model.Application;
import org.exoplatform.portal.config.model.Container;
import org.exoplatform.portal.config.model.ModelObject;
import org.exoplatform.portal.mop.SiteKey;
import org.exoplatform.services.log.ExoLogger;
import org.exoplatform.services.log.Log;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads and writes the code of the widgets behind WidgetPortlet windows.
 */
@Service
@Transactional
public class WidgetService {

  /**
   * Widget property naming the live layout (its key) that the widget's window is a draft copy of.
   */
  public static final String DRAFT_OF = "draftOf";

  private static final Log LOG = ExoLogger.getLogger(WidgetService.class);

  @Autowired
  private WidgetDAO widgetDAO;

  @Autowired
  private LayoutAclService layoutAclService;

  /**
   * The key of a site layout, "type::name", as {@code PageKey.format()} starts.
   */
  public static String layoutKey(SiteKey siteKey) {
    // Example: SiteKey("portal", "d") gives "portal::d".
    return siteKey.getTypeName() + "::" + siteKey.getName();
  }

  public ApplicationCode readWidgetCodeOnApplication(ApplicationSettingsContext window) {
    WidgetEntity widget = widgetDAO.findByPortletId(window.getApplicationId());
    // With no row yet, the code comes from "data.init", or is null when that preference is absent;
    // a stored row's parts may themselves be null.
    return widget == null ? initCode(window) : new ApplicationCode(widget.getHtml(), widget.getCss(), widget.getJs());
  }

  /**
   * Null parts keep their code. The widget is marked as a draft copy of liveLayoutKey.
   */
  public Widget updateWidgetCodeOnApplication(ApplicationSettingsContext window,
                                              String liveLayoutKey,
                                              String html,
                                              String css,
                                              String js,
                                              String username) throws ObjectNotFoundException, IllegalAccessException {
    // The check comes before any lookup, so a refused user leaves no row behind.
    if (!layoutAclService.isAdministrator(username)) {
      throw new IllegalAccessException("User isn't an administrator");
    }
    // One timestamp serves both dates, so a new row has createdDate equal to modifiedDate.
    LocalDateTime now = LocalDateTime.now();
    WidgetEntity widget = widgetDAO.findByPortletId(window.getApplicationId());
    if (widget == null) {
      widget = new WidgetEntity();
      widget.setPortletId(window.getApplicationId());
      widget.setCreatedDate(now);
      // Seeding from "data.init" keeps the parts this call leaves null: with data.init
      // {"html":"h","js":"j"} and only css "c" given, the row holds ("h", "c", "j").
      ApplicationCode code = initCode(window);
      if (code != null) {
        widget.setHtml(code.html());
        widget.setCss(code.css());
        widget.setJs(code.js());
      }
    }
    // Only null keeps the old part; an empty string replaces it, so css "" clears the CSS.
    widget.setHtml(html == null ? widget.getHtml() : html);
    widget.setCss(css == null ? widget.getCss() : css);
    widget.setJs(js == null ? widget.getJs() : js);
    widget.setModifiedDate(now);
    // put overwrites any earlier tag, so the widget follows the last layout key written.
    widget.getProperties().put(DRAFT_OF, liveLayoutKey);
    Widget result = new Widget();
    // The returned Widget takes the matching properties of the entity that save returns, which
    // carries the generated id.
    BeanUtils.copyProperties(widgetDAO.save(widget), result);
    return result;
  }

  /**
   * Each WidgetPortlet window in the layout tree whose widget is a draft copy of layoutKey loses
   * that mark.
   */
  public void publishDraftCopies(String layoutKey, Container layout, String source) {
    if (layout == null) {
      return;
    }
    for (ModelObject child : layout.getChildren()) {
      if (child instanceof Container container) {
        // Containers recurse depth-first; only windows whose content id ends with the widget
        // portlet suffix are looked up.
        publishDraftCopies(layoutKey, container, source);
      } else if (child instanceof Application window
          && StringUtils.endsWith(window.getContentId(), WidgetMcpTool.WIDGET_PORTLET_SUFFIX)) {
        WidgetEntity widget = widgetDAO.findByPortletId(window.getId());
        // A window with no row, or one tagged as a draft of another layout, keeps its state; the
        // comparison starts from layoutKey, so a null tag never matches.
        if (widget != null && layoutKey.equals(widget.getProperties().get(DRAFT_OF))) {
          widget.getProperties().remove(DRAFT_OF);
          widgetDAO.save(widget);
          LOG.debug("Widget {} of {} published by {}", widget.getId(), layoutKey, source);
        }
      }
    }
  }

  private ApplicationCode initCode(ApplicationSettingsContext window) {
    String init = window.getPreferences().get("data.init");
    // Missing JSON fields come back null, so {"html":"h","js":"j"} gives ApplicationCode("h",
    // null, "j").
    return init == null ? null : JsonUtils.fromJsonString(init, ApplicationCode.class);
  }
}
