// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface Content {

  JComponent getComponent();

  String getDisplayName();
}
