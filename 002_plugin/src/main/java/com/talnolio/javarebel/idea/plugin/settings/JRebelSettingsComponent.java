package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.talnolio.javarebel.idea.plugin.EmbeddedJRebelPath;

import org.jetbrains.annotations.NotNull;

@State(name = "JRebel Settings", storages = {@Storage(id = "other", file = "$APP_CONFIG$/jrebel.xml")})
public class JRebelSettingsComponent implements ApplicationComponent, PersistentStateComponent<JRebelSettings> {

  private JRebelSettings settings = new JRebelSettings();

  public static JRebelSettingsComponent getInstance() {
    return ApplicationManager.getApplication().getComponent(JRebelSettingsComponent.class);
  }

  public void initComponent() {
  }

  public void disposeComponent() {
  }

  @NotNull
  public String getComponentName() {
    return "JRebel Settings";
  }

  public JRebelSettings getState() {
    return settings;
  }

  public void loadState(JRebelSettings settings) {
    this.settings = settings;
  }

  /**
   * The agent jar runs use: the embedded one unless the user gave another.
   */
  public String getRebelPath() {
    return settings.getEmbedded() ? EmbeddedJRebelPath.getRebelPath() : settings.getJavaRebelPath();
  }
}
