// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.options;

import javax.swing.JComponent;

/** An editor of settings of type T; its component is made once. */
public abstract class SettingsEditor<T> {

  private JComponent component;

  protected abstract void resetEditorFrom(T s);

  protected abstract void applyEditorTo(T s) throws ConfigurationException;

  protected abstract JComponent createEditor();

  public final void resetFrom(T s) {
    resetEditorFrom(s);
  }

  public final void applyTo(T s) throws ConfigurationException {
    applyEditorTo(s);
  }

  public final JComponent getComponent() {
    if (component == null) {
      component = createEditor();
    }
    return component;
  }
}
