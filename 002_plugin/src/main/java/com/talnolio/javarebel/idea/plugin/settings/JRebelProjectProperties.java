package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.NotNull;

/**
 * The plug-in's settings of one project.
 */
@State(name = "JRebelProjectProperties", storages = {@Storage(id = "other", file = "$PROJECT_FILE$")})
public class JRebelProjectProperties implements ProjectComponent, PersistentStateComponent<JRebelProjectProperties> {

  public boolean showRebelXmlMissingNotification = true;

  public boolean isShowRebelXmlMissingNotification() {
    return showRebelXmlMissingNotification;
  }

  public void setShowRebelXmlMissingNotification(boolean show) {
    showRebelXmlMissingNotification = show;
  }

  public JRebelProjectProperties getState() {
    return this;
  }

  public void loadState(JRebelProjectProperties state) {
    showRebelXmlMissingNotification = state.showRebelXmlMissingNotification;
  }

  public void projectOpened() {
  }

  public void projectClosed() {
  }

  public void initComponent() {
  }

  public void disposeComponent() {
  }

  @NotNull
  public String getComponentName() {
    return "JRebelProjectProperties";
  }
}
