/*
 * Application-wide holder of PersistentSettings, which the IDE stores in jrebel.settings.xml in
 * its config directory. getState() hands out the live object for both saving and reading, and
 * loadState() swaps in the stored copy. getInstance() resolves the registered component;
 * NotificationProtocol reads its flags through it.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.NotNull;

@State(name = "JRebel Persistent Settings", storages = {@Storage(id = "other", file = "$APP_CONFIG$/jrebel.settings.xml")})
public class PersistentSettingsManager implements PersistentStateComponent<PersistentSettings>, ApplicationComponent {

  // These defaults apply until the platform calls loadState.
  private PersistentSettings data = new PersistentSettings();

  public static PersistentSettingsManager getInstance() {
    return ApplicationManager.getApplication().getComponent(PersistentSettingsManager.class);
  }

  public void initComponent() {
  }

  public void disposeComponent() {
  }

  @NotNull
  public String getComponentName() {
    return "JRebel Persistent Settings";
  }

  @Override
  public PersistentSettings getState() {
    return data;
  }

  @Override
  public void loadState(PersistentSettings data) {
    // Replaces the object rather than updating it, so references taken earlier from getState()
    // keep the old instance.
    this.data = data;
  }
}
