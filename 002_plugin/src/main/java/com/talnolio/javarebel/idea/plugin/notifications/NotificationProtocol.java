/*
 * Parses an ampersand-separated key=value body into a popup for the owning project, and shows it
 * unless it is a "reload" notification while the "notify.jrebel.fail" setting is off. Keys are
 * lowercased and values are URL-decoded as UTF-8. The title is cut to 70 characters, the level
 * maps to a popup type with INFO as the default, and the "type" value is kept as a custom
 * property.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.intellij.openapi.project.Project;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class NotificationProtocol {
  public static final int MAX_CHARS_IN_TEXT = 70;

  private Log log = LoggerManager.getInstance().getLogger("Notifications");

  public static final String MESSAGE = "message";
  public static final String LEVEL = "level";
  public static final String CATEGORY = "type";
  public static final String TITLE = "title";

  public void processInput(String input) {
    // Blank input is dropped silently, with no log entry.
    if (input == null || input.trim().isEmpty()) { return; }
    try {
      PopupManager.JRebelPopup popup = parse(input);
      if (allowPopup(popup)) {
        popup.execute();
      }
    } catch (NullPointerException e) {
      // A body without a title or a type raises a NullPointerException in shorten or allowPopup,
      // which ends up here; nothing is shown.
      log.warn("Illegal notification received: \n" + input);
    }
  }

  private boolean allowPopup(PopupManager.JRebelPopup popup) {
    // Only reload notifications depend on the persisted flag; every other category is shown.
    return !popup.getCustomProperty(CATEGORY).equals("reload")
       || PersistentSettingsManager.getInstance().getState().isEnabled("notify.jrebel.fail");
  }

  private PopupManager.JRebelPopup parse(String input) {
    // Uses a 30-second display time instead of the 10-second default in PopupData.
    PopupManager.JRebelPopup popup = PopupManager.getInstance().create(project).setDuration(30000L);
    Map<String, String> params = toMap(input);
    // Example: "title=Build&message=Done%21&level=WARN&type=reload" gives title "Build", text
    // "Done!", WARNING_TYPE and category "reload".
    if (!params.isEmpty()) {
      popup.setTitle(shorten(params.get(TITLE)));
      popup.setText(params.get(MESSAGE));
      popup.setType(Level.getById(params.get(LEVEL)).getType());
      popup.setCustomProperty(CATEGORY, params.get(CATEGORY));
    }
    return popup;
  }

  private String shorten(String s) {
    if (s.length() <= MAX_CHARS_IN_TEXT) {
      return s;
    }
    // Example: an 80-character title becomes its first 70 characters plus "...", 73 characters in
    // all.
    return s.substring(0, MAX_CHARS_IN_TEXT) + "...";
  }

  private Map<String, String> toMap(String input) {
    Map<String, String> map = new HashMap<String, String>();
    if (input == null || input.trim().isEmpty()) { return map; }
    for (String spl : input.split("\\&")) {
      try {
        // A pair without a value such as "a=" throws on split[1] and is logged and skipped.
        // "a=b=c" keeps only "b", and a repeated key overwrites the earlier value.
        String[] split = spl.split("=");
        map.put(split[0].toLowerCase(), URLDecoder.decode(split[1], "UTF-8"));
      } catch (Exception e) {
        log.warn("Parsing error " + input);
      }
    }
    return map;
  }

  private enum Level {
    INFO("INFO", PopupData.INFO_TYPE), WARN("WARN", PopupData.WARNING_TYPE), ERROR("ERROR", PopupData.ERROR_TYPE);

    private String id;
    private int type;

    Level(String id, int type) {
      this.id = id;
      this.type = type;
    }

    public int getType() {
      return type;
    }

    public String getId() {
      return id;
    }

    /**
     * Matching is case-sensitive, so "warn", an unknown id or a missing level all yield INFO.
     */
    public static Level getById(String id) {
      if (ERROR.getId().equals(id)) {
        return ERROR;
      } else if (WARN.getId().equals(id)) {
        return WARN;
      } else {
        return INFO;
      }
    }
  }

  Project project;

  public NotificationProtocol(Project project) {
    this.project = project;
  }

}
