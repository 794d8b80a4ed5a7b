// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.options.newEditor;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.options.Configurable;

/**
 * The settings dialog's page area.
 */
public interface OptionsEditor {

  DataKey<OptionsEditor> KEY = DataKey.create("options.editor");

  void select(Configurable configurable);
}
