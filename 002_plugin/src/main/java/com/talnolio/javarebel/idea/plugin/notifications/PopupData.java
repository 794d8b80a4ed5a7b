/*
 * Mutable description of one popup: text, title, link listener, type, display time, target project
 * and a lazily created map of custom properties. Types 0 to 2 are the standard info, warning and
 * error kinds; any other integer fails isStandardType, as with the 1000-range types used by
 * LicenseWatcher.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.intellij.openapi.project.Project;
import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.HyperlinkListener;

public class PopupData {
  public static final int INFO_TYPE = 0;
  public static final int WARNING_TYPE = 1;
  public static final int ERROR_TYPE = 2;

  private HyperlinkListener listener = new PopupListener();
  private String text = "No Message";
  private String title = HtmlUtils.jRebel();

  /**
   * Created only on the first write, so popups without custom data carry no map.
   */
  private Map<String, Object> custom;

  private int type = INFO_TYPE;
  private boolean showAlways = false;
  /**
   * The default display time is 10 seconds.
   */
  private long milliseconds = 10000;

  private Project project;

  public HyperlinkListener getListener() {
    return listener;
  }

  public void setListener(HyperlinkListener listener) {
    this.listener = listener;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public boolean isShowAlways() {
    return showAlways;
  }

  public void setShowAlways(boolean showAlways) {
    this.showAlways = showAlways;
  }

  public long getMilliseconds() {
    return milliseconds;
  }

  public void setMilliseconds(long milliseconds) {
    this.milliseconds = milliseconds;
  }

  public Project getProject() {
    return project;
  }

  public void setProject(Project project) {
    this.project = project;
  }

  public void setCustomProperty(String key, Object value) {
    getMap().put(key, value);
  }

  public Object getCustomProperty(String key) {
    // Reads never create the map, so querying an unset property leaves custom null.
    if (!hasCustomProperties()) {
      return null;
    }
    return getMap().get(key);
  }

  public boolean hasCustomProperties() {
    // An empty map counts as having no properties, the same as null.
    return custom != null && custom.size() > 0;
  }

  private Map getMap() {
    if (custom == null) {
      custom = new HashMap<String, Object>();
    }
    return custom;
  }

  public boolean isStandardType() {
    return getType() == INFO_TYPE || getType() == WARNING_TYPE || getType() == ERROR_TYPE;
  }

  public String getCustomPropertyString(String key) {
    if (!hasCustomProperties()) {
      return null;
    } else {
      try {
        // A missing key or a null value raises a NullPointerException, which is turned into a null
        // result.
        return getMap().get(key).toString();
      } catch (NullPointerException e) {
        return null;
      }
    }
  }
}
