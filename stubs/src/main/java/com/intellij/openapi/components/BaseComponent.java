// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.components;

public interface BaseComponent {

  void initComponent();

  void disposeComponent();

  String getComponentName();
}
