/*
 * Plugs widget portlets into the application code service: after construction it registers itself
 * with that service when one is available, answers reads of an application's HTML, CSS and
 * JavaScript by delegating to WidgetService, and builds new widget instances whose initial data
 * holds the three code keys with no values.
 */
package io.melbetro.ide.plugin;

import io.melbetro.ide.service.WidgetService;
import io.melbetro.layout.model.ApplicationCode;
import io.melbetro.layout.model.ApplicationSettingsContext;
import io.melbetro.layout.model.PortletInstance;
import io.melbetro.layout.model.PortletInstancePreference;
import io.melbetro.layout.plugin.ApplicationCodePlugin;
import io.melbetro.layout.service.ApplicationCodeService;
import io.melbetro.social.util.JsonUtils;

import jakarta.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Application code plugin for widget portlets: the HTML/CSS/JS code of an
 * application is read through {@link WidgetService}, and new applications are
 * created with empty code.
 */
@Component
public class WidgetApplicationCodePlugin implements ApplicationCodePlugin {

  public static final String NEW_WIDGET_NAME        = "Widget";
  public static final String NEW_WIDGET_DESCRIPTION =
                                                     "A custom application, empty until update_widget_code writes its HTML, CSS and JavaScript";

  @Autowired
  private WidgetService       widgetService;

  /**
   * Optional dependency: when no ApplicationCodeService bean exists this field stays null and init
   * skips registration instead of failing.
   */
  @Autowired(required = false)
  private ApplicationCodeService applicationCodeService; // NOSONAR

  @PostConstruct
  public void init() {
    if (applicationCodeService != null) {
      applicationCodeService.addPlugin(this);
    }
  }

  @Override
  public String getPortletName() {
    return "WidgetPortlet";
  }

  @Override
  public ApplicationCode read(ApplicationSettingsContext applicationSettingsContext) {
    return widgetService.readWidgetCodeOnApplication(applicationSettingsContext);
  }

  @Override
  public PortletInstance newApplication() {
    // LinkedHashMap keeps insertion order, so the keys are iterated as html, css, js in that order
    // when the map is turned into JSON.
    Map<String, String> emptyCode = new LinkedHashMap<>();
    emptyCode.put("html", null);
    emptyCode.put("css", null);
    emptyCode.put("js", null);

    PortletInstance application = new PortletInstance();
    application.setContentId("ide/WidgetPortlet");
    application.setName(NEW_WIDGET_NAME);
    application.setDescription(NEW_WIDGET_DESCRIPTION);
    // List.of returns an immutable list, so copying it into an ArrayList gives the instance a
    // modifiable preference list holding the single data.init entry.
    application.setPreferences(new ArrayList<>(List.of(new PortletInstancePreference("data.init",
                                                                                     JsonUtils.toJsonString(emptyCode)))));
    return application;
  }
}
