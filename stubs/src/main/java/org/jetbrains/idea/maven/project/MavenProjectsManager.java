// Stand-in for the host platform's Maven support (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

/**
 * A module is a Maven module when its folder holds a pom.xml.
 */
public class MavenProjectsManager {

  public MavenProjectsManager(Project project) {
  }

  public static MavenProjectsManager getInstance(Project project) {
    synchronized (project) {
      MavenProjectsManager manager = project.getComponent(MavenProjectsManager.class);
      if (manager == null) {
        manager = new MavenProjectsManager(project);
        ((ComponentManagerImpl) project).registerComponent(MavenProjectsManager.class, manager);
      }
      return manager;
    }
  }

  public boolean isMavenizedModule(Module module) {
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      // Checks for a pom.xml here. The platform asks whether Maven imported the module.
      if (new File(root.getIoFile(), "pom.xml").isFile()) {
        return true;
      }
    }
    return false;
  }
}
