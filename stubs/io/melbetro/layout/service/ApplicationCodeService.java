package io.melbetro.layout.service;

import io.melbetro.layout.model.ApplicationCode;
import io.melbetro.layout.model.ApplicationSettingsContext;
import io.melbetro.layout.model.PortletInstance;
import io.melbetro.layout.plugin.ApplicationCodePlugin;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/** Stand-in for the platform's code service: hands on to the plugin of a portlet name. */
public class ApplicationCodeService {

  private final Map<String, ApplicationCodePlugin> plugins = new HashMap<>();

  public void addPlugin(ApplicationCodePlugin plugin) {
    plugins.put(plugin.getPortletName(), plugin);
  }

  /** The portlet name is the end of the content id. */
  public ApplicationCode read(ApplicationSettingsContext context) {
    ApplicationCodePlugin plugin = plugins.get(StringUtils.substringAfterLast(context.getContentId(), "/"));
    return plugin == null ? null : plugin.read(context);
  }

  public PortletInstance newApplication(String portletName) {
    ApplicationCodePlugin plugin = plugins.get(portletName);
    return plugin == null ? null : plugin.newApplication();
  }
}
