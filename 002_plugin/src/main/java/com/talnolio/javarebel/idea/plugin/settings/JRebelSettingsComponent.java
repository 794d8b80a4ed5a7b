package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.talnolio.javarebel.idea.plugin.EmbeddedJRebelPath;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntegration;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * The plug-in's application settings and the "JRebel" settings page; Advanced and Offline Mode are
 * its child pages (plugin.xml).
 */
@State(name = "JRebel Settings", storages = {@Storage(id = "other", file = "$APP_CONFIG$/jrebel.xml")})
public class JRebelSettingsComponent implements ApplicationComponent, PersistentStateComponent<JRebelSettings>, Configurable {

  private JRebelSettings settings = new JRebelSettings();

  // The field is volatile because refresh may be called from any thread and reads it later in an
  // event-thread task.
  private volatile JRebelSettingsEditor editor;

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
    // The loaded object replaces the current one, so getState returns exactly what was stored.
    this.settings = settings;
  }

  /**
   * The agent jar runs use: the embedded one unless the user gave another.
   */
  public String getRebelPath() {
    return settings.getEmbedded() ? EmbeddedJRebelPath.getRebelPath() : settings.getJavaRebelPath();
  }

  /**
   * After the licence or the agent changed (called from any thread): the client is built again, so
   * the agent's licensing reads its settings afresh, and the open page shows them.
   */
  public void refresh() {
    JRebelIntegration integration = JRebelIntegration.getInstance();
    // If the integration does not exist yet, only the open page is refreshed.
    if (integration != null) {
      integration.refresh();
    }
    // The page is Swing UI, so it is refreshed on the event thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // The field is read once here because the page may be closed and the field cleared before
        // this runs.
        JRebelSettingsEditor open = editor;
        if (open != null) {
          open.refresh();
        }
      }
    });
  }

  public String getDisplayName() {
    return "JRebel";
  }

  public String getHelpTopic() {
    return null;
  }

  public JComponent createComponent() {
    editor = new JRebelSettingsEditor();
    return editor.getRootComponent();
  }

  public boolean isModified() {
    // With no page open, nothing counts as modified.
    return editor != null && editor.isModified(getState());
  }

  public void apply() throws ConfigurationException {
    // An invalid configuration throws here, before anything is saved.
    editor.checkConfig();
    editor.save();
  }

  public void reset() {
    if (editor != null) {
      editor.refresh();
    }
  }

  public void disposeUIResources() {
    if (editor != null) {
      editor.dispose();
      // The field is cleared so later refresh and isModified calls skip the disposed page.
      editor = null;
    }
  }
}
