/*
 * Boots the add-on beside ExampleHost, adds windows and publishes layouts through host.run lines,
 * and also calls the MCP tool, WidgetService and ListenerService directly. The checks follow the
 * draft flow: a first write to a live window lands in a new draft copy with its own window id,
 * later writes reuse that copy, and publishing clears its DRAFT_OF tag.
 */
package io.melbetro.ide;

import static io.melbetro.ide.mcp.WidgetMcpTool.*;
import static io.melbetro.ide.service.WidgetService.DRAFT_OF;
import static org.assertj.core.api.Assertions.*;

import example.ExampleHost;
import io.melbetro.ide.dao.WidgetDAO;
import io.melbetro.ide.mcp.WidgetMcpTool;
import io.melbetro.ide.mcp.model.WidgetCodeResult;
import io.melbetro.ide.service.WidgetService;
import io.melbetro.layout.model.ApplicationCode;
import io.melbetro.layout.model.ApplicationSettingsContext;
import io.melbetro.layout.model.PortletInstancePreference;
import io.melbetro.layout.service.ApplicationCodeService;

import java.util.Map;

import org.assertj.core.api.ThrowableAssert.ThrowingCallable;
import org.exoplatform.portal.mop.SiteKey;
import org.exoplatform.services.listener.ListenerService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(classes = { IdeApplication.class, ExampleHost.class }, properties = "melbetro.mcp.ide.widget.code.maxSize=8")
@ActiveProfiles("mcp-server")
class WidgetJobsTest {

  @Autowired
  ExampleHost host;
  @Autowired
  WidgetMcpTool tool;
  @Autowired
  WidgetService widgetService;
  @Autowired
  WidgetDAO widgetDAO;
  @Autowired
  ApplicationCodeService codeService;
  @Autowired
  ListenerService listenerService;

  @BeforeEach
  void root() throws Exception {
    // Each test starts as root, an administrator under LayoutAclService's default setting; "user"
    // sets the thread-local that the tool reads as its caller.
    host.run("user root");
  }

  /** The words of the answer: "window ID", after "site ID" for a site. */
  String[] add(String layout, String portlet) throws Exception {
    // A page answers "window 7", split into ["window", "7"]; a site answers "site 1\nwindow 2",
    // split into ["site", "1", "window", "2"], hence indexes 1 and 3.
    return host.run("add " + layout + " " + portlet).split("\\s");
  }

  ApplicationSettingsContext widget(String id, Map<String, String> preferences) {
    return new ApplicationSettingsContext(Long.parseLong(id), "ide/WidgetPortlet", false, preferences);
  }

  void refused(ThrowingCallable call, String message) {
    assertThatThrownBy(call).hasMessage(message);
  }

  @Test
  void updateWidgetCodeWritesIntoOneDraftCopy() throws Exception {
    String page = "portal::a::home", window = add(page, "WidgetPortlet")[1];
    WidgetCodeResult first = tool.updateWidgetCode(null, page, window, "h", "c", null);
    assertThat(first.draftCreated()).isTrue();
    assertThat(first.applicationId()).isNotEqualTo(window);
    // On the copy, no new draft is made: null html keeps "h", "" empties the css and "j" sets the
    // js, all under the same ids.
    assertThat(tool.updateWidgetCode(null, page, first.applicationId(), null, "", "j"))
        .isEqualTo(new WidgetCodeResult(first.applicationId(), first.widgetId(), "h", "", "j", false));
  }

  @Test
  void updateWidgetCodeRefusals() throws Exception {
    String page = "portal::b::home", window = add(page, "WidgetPortlet")[1], other = add(page, "social/Other")[1];
    // The argument checks run as root: a blank window id, no code at all, the "ééééé" css, both or
    // neither of site id and page ref, a page ref without a name and another portlet's window are
    // each refused.
    refused(() -> tool.updateWidgetCode(null, page, " ", "h", null, null), APPLICATION_ID_NOT_ACCEPTED);
    refused(() -> tool.updateWidgetCode(null, page, window, null, null, null), HTML_NOT_ACCEPTED);
    refused(() -> tool.updateWidgetCode(null, page, window, null, "ééééé", null), CSS_NOT_ACCEPTED);
    refused(() -> tool.updateWidgetCode(1L, page, window, "h", null, null), SITE_ID_NOT_ACCEPTED);
    refused(() -> tool.updateWidgetCode(null, null, window, "h", null, null), SITE_ID_NOT_ACCEPTED);
    refused(() -> tool.updateWidgetCode(null, "portal::b", window, "h", null, null), PAGE_REF_NOT_ACCEPTED);
    refused(() -> tool.updateWidgetCode(null, "portal::b::", window, "h", null, null), PAGE_REF_NOT_ACCEPTED);
    refused(() -> tool.updateWidgetCode(null, page, other, "h", null, null), APPLICATION_ID_NOT_ACCEPTED);
    // Called directly, the service refuses a non-administrator on its own.
    refused(() -> widgetService.updateWidgetCodeOnApplication(widget(window, Map.of()), page, "h", null, null, "john"),
            "User isn't an administrator");
    host.run("user john");
    refused(() -> tool.updateWidgetCode(null, page, window, "h", null, null), ADMINISTRATORS_ONLY);
  }

  @Test
  void widgetApplicationsAreCreatedAndTheirCodeRead() throws Exception {
    // A new WidgetPortlet window carries only a "data.init" preference holding all-null code.
    assertThat(codeService.newApplication("WidgetPortlet").getPreferences())
        .containsExactly(new PortletInstancePreference("data.init", "{\"html\":null,\"css\":null,\"js\":null}"));
    ApplicationSettingsContext window = widget("-1", Map.of("data.init", "{\"html\":\"h\",\"js\":\"j\"}"));
    // Window -1 has no row, so its code comes from "data.init", with the missing css null.
    assertThat(codeService.read(window)).isEqualTo(new ApplicationCode("h", null, "j"));
    widgetService.updateWidgetCodeOnApplication(window, "portal::e", null, "c", null, "root");
    assertThat(codeService.read(window)).isEqualTo(new ApplicationCode("h", "c", "j"));
    assertThat(codeService.read(widget("-2", Map.of()))).isNull();
  }

  @Test
  void publishingAPageMarksItsDraftCopiesPublished() throws Exception {
    String page = "portal::c::home";
    String copy = tool.updateWidgetCode(null, page, add(page, "WidgetPortlet")[1], "h", null, null).applicationId();
    // Publishing swaps the draft's windows into the live page, then broadcasts
    // "layout.page.published" with the page ref.
    host.run("publish " + page);
    assertThat(widgetDAO.findByPortletId(Long.parseLong(copy)).getProperties()).doesNotContainKey(DRAFT_OF);
    // The copy is now live, so writing to it makes a fresh draft.
    assertThat(tool.updateWidgetCode(null, page, copy, "h", null, null).draftCreated()).isTrue();
    widgetService.updateWidgetCodeOnApplication(widget(copy, Map.of()), "portal::x::y", "h", null, null, "root");
    listenerService.broadcast("layout.page.published", "root", page);
    // The tag names another layout, so the page's event leaves it in place.
    assertThat(widgetDAO.findByPortletId(Long.parseLong(copy)).getProperties()).containsEntry(DRAFT_OF, "portal::x::y");
  }

  @Test
  void publicationOfSitesAndOtherData() throws Exception {
    String[] site = add("portal::d", "WidgetPortlet");
    WidgetCodeResult first = tool.updateWidgetCode(Long.valueOf(site[1]), null, site[3], "h", null, null);
    String copy = first.applicationId();
    assertThat(first.draftCreated()).isTrue();
    assertThat(tool.updateWidgetCode(Long.valueOf(site[1]), null, copy, null, null, "j").draftCreated()).isFalse();
    host.run("publish portal::d");
    // DRAFT_OF was the row's only property, so publishing the site leaves none.
    assertThat(widgetDAO.findByPortletId(Long.parseLong(copy)).getProperties()).isEmpty();
    // These edge cases pass if nothing throws: a null tree, a site event for a key never added and
    // a page event whose data is not a page ref.
    widgetService.publishDraftCopies("portal::none", null, "root");
    listenerService.broadcast("layout.site.published", "root", new SiteKey("portal", "none"));
    listenerService.broadcast("layout.page.published", "root", 42);
  }
}
