// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.ui.popup;

public interface JBPopupListener {

  void beforeShown(LightweightWindowEvent event);

  void onClosed(LightweightWindowEvent event);
}
