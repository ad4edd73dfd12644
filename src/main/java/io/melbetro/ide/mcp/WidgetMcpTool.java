/*
 * Provides an MCP tool operation, active only under the mcp-server profile, that replaces the
 * HTML, CSS and JS of one WidgetPortlet window on a page or site. A call first checks that the
 * user is an administrator, then checks the arguments and the size cap. It then resolves the
 * container through ApplicationDraftService and checks that the window is a widget. Next it either
 * creates a draft and writes inside the onCreatedDraft callback, or writes into the existing
 * window. The write step turns service failures into the fixed message constants, so callers get
 * short, stable messages.
 */
package io.melbetro.ide.mcp;

import io.melbetro.ide.mcp.model.WidgetCodeResult;
import io.melbetro.ide.model.Widget;
import io.melbetro.ide.service.WidgetService;
import io.melbetro.layout.model.ApplicationSettingsContext;
import io.melbetro.layout.model.DraftWindows;
import io.melbetro.layout.service.ApplicationDraftService;
import io.melbetro.layout.service.LayoutAclService;
import io.melbetro.mcp.server.plugin.McpToolPlugin;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.exoplatform.commons.exception.ObjectNotFoundException;
import org.exoplatform.portal.mop.page.PageKey;
import org.exoplatform.services.log.ExoLogger;
import org.exoplatform.services.log.Log;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("mcp-server")
public class WidgetMcpTool implements McpToolPlugin {

  /**
   * These constants are the only exception messages this class builds itself; caller input is
   * never copied into them.
   */
  public static final String    ADMINISTRATORS_ONLY       = "not allowed: administrators only";

  public static final String    SITE_ID_NOT_ACCEPTED      = "value is not accepted for site_id";

  public static final String    PAGE_REF_NOT_ACCEPTED     = "value is not accepted for page_ref";

  public static final String    APPLICATION_ID_NOT_ACCEPTED = "value is not accepted for application_id";

  public static final String    APPLICATION_NOT_FOUND     = "does not exist: application";

  public static final String    HTML_NOT_ACCEPTED         = "value is not accepted for html";

  public static final String    CSS_NOT_ACCEPTED          = "value is not accepted for css";

  public static final String    JS_NOT_ACCEPTED           = "value is not accepted for js";

  public static final String    WIDGET_CODE_NOT_SAVED     = "could not be saved: widget code";

  /**
   * Compared with the end of a window's content id to accept only widget portlets.
   */
  public static final String    WIDGET_PORTLET_SUFFIX     = "/WidgetPortlet";

  /**
   * Default size cap per code copy (1 MiB), used when the property is absent
   * or non-positive.
   */
  public static final long      DEFAULT_MAX_BYTES         = 1024L * 1024L;

  private static final Log      LOG                       = ExoLogger.getLogger(WidgetMcpTool.class);

  @Autowired
  private WidgetService         widgetService;

  @Autowired
  private ApplicationDraftService applicationDraftService;

  @Autowired
  private LayoutAclService      layoutAclService;

  /**
   * The default of 0, like any negative value, makes maxBytes() fall back to DEFAULT_MAX_BYTES.
   */
  @Value("${melbetro.mcp.ide.widget.code.maxSize:0}")
  private long                  codeMaxBytes;

  /**
   * Replaces the code of the WidgetPortlet instance targeted by the given
   * container + application id, creating a draft of the container when
   * needed.
   */
  public WidgetCodeResult updateWidgetCode(Long siteId,
                                           String pageRef,
                                           String applicationId,
                                           String html,
                                           String css,
                                           String js) throws ObjectNotFoundException, IllegalAccessException {
    String username = getCurrentUserName();
    // The administrator check comes before any argument check, so a non-administrator gets the
    // same refusal whatever the input.
    if (!layoutAclService.isAdministrator(username)) {
      throw new IllegalAccessException(ADMINISTRATORS_ONLY);
    }
    if (StringUtils.isBlank(applicationId)) {
      throw new IllegalArgumentException(APPLICATION_ID_NOT_ACCEPTED);
    }
    // One or two of the parts may be null; only when all three are null is the call refused, and
    // it reports the html message.
    if (html == null && css == null && js == null) {
      throw new IllegalArgumentException(HTML_NOT_ACCEPTED);
    }

    // The size is rejected before anything is resolved or created, so an
    // oversized copy never leaves a partial "created" state behind
    requireSize(html, HTML_NOT_ACCEPTED);
    // Each part is checked on its own against the same cap, so three parts each just under 1 MiB
    // all pass.
    requireSize(css, CSS_NOT_ACCEPTED);
    requireSize(js, JS_NOT_ACCEPTED);

    DraftWindows windows;
    String liveLayoutKey;
    // A page reference takes precedence, and sending a site id with it is refused rather than
    // ignored.
    if (pageRef != null) {
      if (siteId != null) {
        throw new IllegalArgumentException(SITE_ID_NOT_ACCEPTED);
      }
      PageKey pageKey = parsePageKey(pageRef);
      windows = applicationDraftService.resolvePage(pageKey, pageRef, List.of(applicationId), username);
      // On a page, the live layout key is the formatted page key.
      liveLayoutKey = pageKey.format();
    } else if (siteId != null && siteId > 0) {
      windows = applicationDraftService.resolveSite(siteId, List.of(applicationId), username);
      // The site key comes from the resolved live site, not from the id given.
      liveLayoutKey = WidgetService.layoutKey(windows.liveSite().getSiteKey());
    } else {
      throw new IllegalArgumentException(SITE_ID_NOT_ACCEPTED);
    }

    // Only one application id is requested, so the first context is the window to check.
    requireWidgetWindow(windows.contexts().get(0));
    // When a draft is needed, the code is written to the draft's window, and the result reports
    // draft_created as true.
    if (windows.createDraft()) {
      ApplicationSettingsContext draftWindow =
                                             applicationDraftService.createDraft(windows, username).get(0);
      Widget widget = applicationDraftService
                                            .onCreatedDraft(() -> write(draftWindow, liveLayoutKey, html, css, js, username));
      return toResult(draftWindow, widget, true);
    }

    // With no draft needed, the resolved window is written in place.
    ApplicationSettingsContext window = windows.contexts().get(0);
    Widget widget = write(window, liveLayoutKey, html, css, js, username);
    return toResult(window, widget, false);
  }

  /**
   * Writes the code, mapping the access and persistence failures to the
   * generic messages above. A busy layout error is rethrown as is.
   */
  private Widget write(ApplicationSettingsContext window,
                       String liveLayoutKey,
                       String html,
                       String css,
                       String js,
                       String username) throws ObjectNotFoundException, IllegalAccessException {
    try {
      return widgetService.updateWidgetCodeOnApplication(window, liveLayoutKey, html, css, js, username);
    } catch (IllegalAccessException e) {
      // The service's message is replaced by one of the fixed refusals chosen by writeRefusal.
      throw new IllegalAccessException(writeRefusal(e, window));
    } catch (ObjectNotFoundException e) {
      LOG.debug("Window {} or its widget disappeared while {} wrote its code",
                window.getApplicationId(),
                username,
                e);
      throw new ObjectNotFoundException(APPLICATION_NOT_FOUND);
    } catch (IllegalStateException e) {
      // The busy layout message passes through unchanged so the caller sees that a retry may
      // succeed; any other state error becomes the generic one.
      if (StringUtils.equals(e.getMessage(), "layout busy, retry")) {
        throw e;
      }
      LOG.debug("Widget code of window {} could not be written by {}",
                window.getApplicationId(),
                username,
                e);
      throw new IllegalStateException(WIDGET_CODE_NOT_SAVED);
    } catch (RuntimeException e) { // persistence failure, keep internals out
      LOG.debug("Widget code of window {} could not be written by {}",
                window.getApplicationId(),
                username,
                e);
      throw new IllegalStateException(WIDGET_CODE_NOT_SAVED);
    }
  }

  /**
   * Distinguishes an administrator rejection from an access rejection of the
   * resolved container, so the message matches the actual condition.
   */
  private String writeRefusal(IllegalAccessException refusal, ApplicationSettingsContext window) {
    // Matched by exact text, so a reworded service message would fall through to the container
    // refusal.
    if (StringUtils.equals(refusal.getMessage(), "User isn't an administrator")) {
      return ADMINISTRATORS_ONLY;
    }
    // The container type picks between the site and the page refusal.
    return window.isSiteContainer() ? "not allowed: site" : "not allowed: page";
  }

  private WidgetCodeResult toResult(ApplicationSettingsContext window, Widget widget, boolean draftCreated) {
    return new WidgetCodeResult(String.valueOf(window.getApplicationId()),
                                widget.getId(),
                                widget.getHtml(),
                                widget.getCss(),
                                widget.getJs(),
                                draftCreated);
  }

  /**
   * Only WidgetPortlet instances are accepted, other application instances
   * are refused.
   */
  private void requireWidgetWindow(ApplicationSettingsContext window) {
    // StringUtils.endsWith treats a null content id as no match, so such a window is refused too.
    if (!StringUtils.endsWith(window.getContentId(), WIDGET_PORTLET_SUFFIX)) {
      throw new IllegalArgumentException(APPLICATION_ID_NOT_ACCEPTED);
    }
  }

  private void requireSize(String code, String refusal) {
    // Size is counted in UTF-8 bytes, not characters: "é" counts as 2 bytes, so 600,000 of them
    // (1,200,000 bytes) exceed the default 1,048,576.
    if (code != null && code.getBytes(StandardCharsets.UTF_8).length > maxBytes()) {
      throw new IllegalArgumentException(refusal);
    }
  }

  private long maxBytes() {
    // For example, a property of 0 gives 1,048,576 bytes, and a property of 2048 gives 2048.
    return codeMaxBytes > 0 ? codeMaxBytes : DEFAULT_MAX_BYTES;
  }

  private PageKey parsePageKey(String pageRef) {
    try {
      PageKey pageKey = PageKey.parse(pageRef);
      // A reference that parses but has a blank page name is refused like one that does not parse.
      if (pageKey == null || StringUtils.isBlank(pageKey.getName())) {
        throw new IllegalArgumentException(PAGE_REF_NOT_ACCEPTED);
      }
      return pageKey;
    } catch (RuntimeException e) { // parse failures keep internals out
      throw new IllegalArgumentException(PAGE_REF_NOT_ACCEPTED);
    }
  }

}
