// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The roots of a module made from a folder: the folder is the content root; src/main/java and
 * src/main/resources are the source roots where they exist, else src.
 */
public class ModuleRootManagerImpl extends ModuleRootManager {

  private final File dir;

  public ModuleRootManagerImpl(Module module) {
    this.dir = ((ModuleImpl) module).getDir();
  }

  public VirtualFile[] getContentRoots() {
    return new VirtualFile[] {new VirtualFile(dir)};
  }

  public VirtualFile[] getSourceRoots() {
    List<VirtualFile> roots = new ArrayList<VirtualFile>();
    for (String path : new String[] {"src/main/java", "src/main/resources"}) {
      File root = new File(dir, path);
      if (root.isDirectory()) {
        roots.add(new VirtualFile(root));
      }
    }
    if (roots.isEmpty() && new File(dir, "src").isDirectory()) {
      roots.add(new VirtualFile(new File(dir, "src")));
    }
    return roots.toArray(new VirtualFile[roots.size()]);
  }
}
