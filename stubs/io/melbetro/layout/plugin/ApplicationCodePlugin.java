package io.melbetro.layout.plugin;

import io.melbetro.layout.model.ApplicationCode;
import io.melbetro.layout.model.ApplicationSettingsContext;
import io.melbetro.layout.model.PortletInstance;

/** Stand-in for the platform's plugin that reads and creates the code of one portlet's windows. */
public interface ApplicationCodePlugin {

  String getPortletName();

  ApplicationCode read(ApplicationSettingsContext context);

  PortletInstance newApplication();
}
