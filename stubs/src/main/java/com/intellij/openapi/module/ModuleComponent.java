// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.module;

import com.intellij.openapi.components.BaseComponent;

public interface ModuleComponent extends BaseComponent {

  void projectOpened();

  void projectClosed();

  void moduleAdded();
}
