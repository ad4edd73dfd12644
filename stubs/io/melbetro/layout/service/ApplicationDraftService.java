package io.melbetro.layout.service;

import io.melbetro.layout.model.ApplicationCode;
import io.melbetro.layout.model.ApplicationSettingsContext;
import io.melbetro.layout.model.DraftWindows;
import io.melbetro.social.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.exoplatform.commons.exception.ObjectNotFoundException;
import org.exoplatform.portal.config.model.Application;
import org.exoplatform.portal.config.model.Container;
import org.exoplatform.portal.config.model.ModelObject;
import org.exoplatform.portal.config.model.PortalConfig;
import org.exoplatform.portal.mop.page.PageKey;
import org.exoplatform.portal.mop.service.LayoutService;

import lombok.RequiredArgsConstructor;

/** Stand-in for the platform's draft service: at most one draft per live layout, in memory. */
@RequiredArgsConstructor
public class ApplicationDraftService {

  private final LayoutService layoutService;

  private final ApplicationCodeService applicationCodeService;

  private final Map<Container, Container> drafts = new HashMap<>();

  public DraftWindows resolvePage(PageKey pageKey, String pageRef, List<String> applicationIds,
                                  String username) throws ObjectNotFoundException {
    return resolve(null, layoutService.getPage(pageKey), applicationIds);
  }

  public DraftWindows resolveSite(long siteId, List<String> applicationIds,
                                  String username) throws ObjectNotFoundException {
    PortalConfig site = layoutService.getPortalConfig(siteId);
    return resolve(site, site == null ? null : site.getPortalLayout(), applicationIds);
  }

  /** Copies the live layout under new window ids and returns the copies of the resolved windows. */
  public List<ApplicationSettingsContext> createDraft(DraftWindows windows, String username) {
    Map<Long, Application> copies = new HashMap<>();
    drafts.put(windows.liveLayout(), copy(windows.liveLayout(), copies, windows.liveSite() != null));
    return windows.contexts()
                  .stream()
                  .map(window -> context(copies.get(window.getApplicationId()), window.isSiteContainer()))
                  .toList();
  }

  public <T> T onCreatedDraft(DraftCallback<T> callback) throws ObjectNotFoundException, IllegalAccessException {
    return callback.call();
  }

  /** The draft's windows replace the live ones, and the draft is gone. */
  public void publish(Container liveLayout) {
    Container draft = drafts.remove(liveLayout);
    if (draft != null) {
      liveLayout.getChildren().clear();
      liveLayout.getChildren().addAll(draft.getChildren());
    }
  }

  private DraftWindows resolve(PortalConfig site, Container live, List<String> ids) throws ObjectNotFoundException {
    if (live == null) {
      throw new ObjectNotFoundException("Layout not found");
    }
    Container layout = drafts.getOrDefault(live, live);
    List<ApplicationSettingsContext> contexts = new ArrayList<>();
    for (String id : ids) {
      contexts.add(context(windows(layout).filter(app -> String.valueOf(app.getId()).equals(id))
                                          .findFirst()
                                          .orElseThrow(() -> new ObjectNotFoundException("Window not found: " + id)),
                           site != null));
    }
    return new DraftWindows(site, live, contexts, layout == live);
  }

  private Container copy(Container from, Map<Long, Application> copies, boolean siteContainer) {
    Container to = new Container();
    for (ModelObject child : from.getChildren()) {
      if (child instanceof Application window) {
        Map<String, String> preferences = new HashMap<>(window.getPreferences());
        ApplicationCode code = applicationCodeService.read(context(window, siteContainer));
        if (code != null) {
          preferences.put("data.init", JsonUtils.toJsonString(code));
        }
        Application copy = new Application(layoutService.newId(), window.getContentId(), window.getTitle(),
                                           window.getDescription(), preferences);
        copies.put(window.getId(), copy);
        to.getChildren().add(copy);
      } else {
        to.getChildren().add(copy((Container) child, copies, siteContainer));
      }
    }
    return to;
  }

  private static Stream<Application> windows(Container layout) {
    return layout.getChildren()
                 .stream()
                 .flatMap(child -> child instanceof Application window ? Stream.of(window)
                                                                       : windows((Container) child));
  }

  private static ApplicationSettingsContext context(Application window, boolean siteContainer) {
    return new ApplicationSettingsContext(window.getId(), window.getContentId(), siteContainer, window.getPreferences());
  }

  /** The write that follows a draft's creation. */
  @FunctionalInterface
  public interface DraftCallback<T> {
    T call() throws ObjectNotFoundException, IllegalAccessException;
  }
}
