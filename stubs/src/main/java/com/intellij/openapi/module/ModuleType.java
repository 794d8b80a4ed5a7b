// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.module;

public abstract class ModuleType {

  private final String id;

  protected ModuleType(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
