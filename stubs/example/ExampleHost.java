package example;

import io.melbetro.ide.IdeApplication;
import io.melbetro.ide.mcp.WidgetMcpTool;
import io.melbetro.layout.model.PortletInstance;
import io.melbetro.layout.model.PortletInstancePreference;
import io.melbetro.layout.service.ApplicationCodeService;
import io.melbetro.layout.service.ApplicationDraftService;
import io.melbetro.layout.service.LayoutAclService;
import io.melbetro.mcp.server.plugin.McpToolPlugin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.exoplatform.portal.config.model.Application;
import org.exoplatform.portal.config.model.Container;
import org.exoplatform.portal.config.model.PortalConfig;
import org.exoplatform.portal.mop.SiteKey;
import org.exoplatform.portal.mop.page.PageKey;
import org.exoplatform.portal.mop.service.LayoutService;
import org.exoplatform.services.listener.ListenerService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.Banner;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Example host: plays the portal platform's part. It boots the add-on with the stand-in services,
 * then reads the lines user NAME, add LAYOUT PORTLET, update_widget_code {JSON} and publish LAYOUT.
 */
@Configuration
@Import({ ListenerService.class, LayoutService.class, LayoutAclService.class, ApplicationCodeService.class,
    ApplicationDraftService.class })
public class ExampleHost {

  private static final ObjectMapper JSON = new ObjectMapper().setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);

  @Autowired
  private LayoutService layoutService;

  @Autowired
  private ApplicationCodeService codeService;

  @Autowired
  private ApplicationDraftService draftService;

  @Autowired
  private ListenerService listenerService;

  @Autowired
  private WidgetMcpTool tool;

  record Call(Long siteId, String pageRef, String applicationId, String html, String css, String js) {
  }

  public static void main(String[] args) throws Exception {
    try (ConfigurableApplicationContext context = new SpringApplicationBuilder(IdeApplication.class, ExampleHost.class)
        .profiles("mcp-server").bannerMode(Banner.Mode.OFF)
        .properties("logging.level.root=warn").run(args)) {
      ExampleHost host = context.getBean(ExampleHost.class);
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      for (String line; (line = in.readLine()) != null;) {
        if (!line.isBlank()) {
          try {
            System.out.println(host.run(line.trim()));
          } catch (Exception e) {
            System.out.println("error: " + StringUtils.substringBefore(e.getMessage(), "\n"));
          }
        }
      }
    }
  }

  public String run(String line) throws Exception {
    String rest = StringUtils.substringAfter(line, " "), ref = StringUtils.substringBefore(rest, " ");
    switch (StringUtils.substringBefore(line, " ")) {
    case "user":
      McpToolPlugin.CURRENT_USER.set(rest);
      return line;
    case "update_widget_code":
      Call call = JSON.readValue(rest, Call.class);
      return JSON.writeValueAsString(tool.updateWidgetCode(call.siteId(), call.pageRef(), call.applicationId(),
                                                           call.html(), call.css(), call.js()));
    case "publish":
      PortalConfig site = site(ref);
      draftService.publish(layout(site, ref));
      listenerService.broadcast(site == null ? "layout.page.published" : "layout.site.published",
                                McpToolPlugin.CURRENT_USER.get(), site == null ? ref : site.getSiteKey());
      return line;
    case "add":
      site = site(ref);
      String portlet = StringUtils.substringAfter(rest, " ");
      // A portlet that a code plugin serves is added from its new application, anything else is a content id
      PortletInstance app = codeService.newApplication(portlet);
      Application window = app == null ? new Application(layoutService.newId(), portlet, null, null, new HashMap<>())
                                       : new Application(layoutService.newId(), app.getContentId(), app.getName(),
                                                         app.getDescription(), app.getPreferences().stream().collect(
                                                             Collectors.toMap(PortletInstancePreference::name,
                                                                              PortletInstancePreference::value)));
      layout(site, ref).getChildren().add(window);
      return (site == null ? "" : "site " + site.getId() + "\n") + "window " + window.getId();
    default:
      throw new IllegalArgumentException("unknown line: " + line);
    }
  }

  /** The site that a "type::owner" layout names, made when missing; null for a page "type::owner::name". */
  private PortalConfig site(String ref) {
    String[] parts = ref.split("::");
    return parts.length == 3 ? null : layoutService.createSite(new SiteKey(parts[0], parts[1]));
  }

  private Container layout(PortalConfig site, String ref) {
    return site == null ? layoutService.createPage(PageKey.parse(ref)) : site.getPortalLayout();
  }
}
