// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui.content;

public interface ContentManagerListener {

  void selectionChanged(ContentManagerEvent event);
}
