// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

/**
 * A project made from a folder; its name is the folder's name.
 */
public class ProjectImpl extends ComponentManagerImpl implements Project {

  private final File baseDir;

  public ProjectImpl(File baseDir) {
    this.baseDir = baseDir;
  }

  public String getName() {
    return baseDir.getName();
  }

  public VirtualFile getBaseDir() {
    return new VirtualFile(baseDir);
  }

  public void dispose() {
  }

  @Override
  public String toString() {
    return "Project " + getName();
  }
}
