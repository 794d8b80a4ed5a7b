// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.options;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/** Named editors of the same settings, shown as tabs. */
public class SettingsEditorGroup<T> extends SettingsEditor<T> {

  private final Map<String, SettingsEditor<T>> editors = new LinkedHashMap<String, SettingsEditor<T>>();

  public void addEditor(String name, SettingsEditor<T> editor) {
    editors.put(name, editor);
  }

  protected void resetEditorFrom(T s) {
    for (SettingsEditor<T> editor : editors.values()) {
      editor.resetFrom(s);
    }
  }

  protected void applyEditorTo(T s) throws ConfigurationException {
    for (SettingsEditor<T> editor : editors.values()) {
      editor.applyTo(s);
    }
  }

  protected JComponent createEditor() {
    JTabbedPane tabs = new JTabbedPane();
    for (Map.Entry<String, SettingsEditor<T>> editor : editors.entrySet()) {
      tabs.addTab(editor.getKey(), editor.getValue().getComponent());
    }
    return tabs;
  }
}
