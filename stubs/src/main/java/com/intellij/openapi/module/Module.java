// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.module;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface Module extends ComponentManager, Disposable {

  String getName();

  Project getProject();

  /** The module's .iml file in its folder; null while it does not exist. */
  VirtualFile getModuleFile();

  String getModuleFilePath();

  boolean isDisposed();
}
