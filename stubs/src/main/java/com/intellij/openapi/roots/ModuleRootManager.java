// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class ModuleRootManager {

  public static ModuleRootManager getInstance(Module module) {
    return new ModuleRootManagerImpl(module);
  }

  public abstract VirtualFile[] getContentRoots();

  public abstract VirtualFile[] getSourceRoots();
}
