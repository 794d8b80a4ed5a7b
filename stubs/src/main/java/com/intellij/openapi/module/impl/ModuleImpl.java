// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.module.impl;

import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

/**
 * A module made from a folder: its name is the folder's name, the folder is its content root.
 */
public class ModuleImpl extends ComponentManagerImpl implements Module {

  private final Project project;
  private final File dir;
  private volatile boolean disposed;

  public ModuleImpl(Project project, File dir) {
    this.project = project;
    this.dir = dir;
  }

  /**
   * IntelliJ names a module after its .iml file, not its folder.
   */
  public String getName() {
    return dir.getName();
  }

  public Project getProject() {
    return project;
  }

  public File getDir() {
    return dir;
  }

  public VirtualFile getModuleFile() {
    return LocalFileSystem.getInstance().findFileByIoFile(new File(getModuleFilePath()));
  }

  public String getModuleFilePath() {
    return new File(dir, getName() + ".iml").getAbsolutePath();
  }

  public boolean isDisposed() {
    return disposed;
  }

  public void dispose() {
    disposed = true;
  }

  @Override
  public String toString() {
    return "Module " + getName();
  }
}
