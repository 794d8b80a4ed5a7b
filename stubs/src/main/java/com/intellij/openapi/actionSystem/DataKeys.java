// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class DataKeys {

  public static final DataKey<Project> PROJECT = DataKey.create("project");
  public static final DataKey<Module> MODULE = DataKey.create("module");
}
