// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.module;

import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The modules of a project folder: each sub-folder that holds a src folder or a pom.xml, in name
 * order; the project folder itself when none does. Made once, when first asked.
 */
public class ModuleManager {

  private final Module[] modules;

  /**
   * Guessed from folders; IntelliJ reads the modules the project file lists.
   */
  public ModuleManager(Project project) {
    File base = project.getBaseDir().getIoFile();
    File[] dirs = base.listFiles(new FileFilter() {
      public boolean accept(File f) {
        return f.isDirectory() && (new File(f, "src").isDirectory() || new File(f, "pom.xml").isFile());
      }
    });
    List<Module> list = new ArrayList<Module>();
    if (dirs != null) {
      Arrays.sort(dirs);
      for (File dir : dirs) {
        list.add(new ModuleImpl(project, dir));
      }
    }
    if (list.isEmpty()) {
      list.add(new ModuleImpl(project, base));
    }
    modules = list.toArray(new Module[list.size()]);
  }

  public static ModuleManager getInstance(Project project) {
    synchronized (project) {
      ModuleManager manager = project.getComponent(ModuleManager.class);
      if (manager == null) {
        manager = new ModuleManager(project);
        ((ComponentManagerImpl) project).registerComponent(ModuleManager.class, manager);
      }
      return manager;
    }
  }

  public Module[] getModules() {
    return modules.clone();
  }
}
