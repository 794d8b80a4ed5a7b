// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.project;

import java.util.ArrayList;
import java.util.List;

public class ProjectManager {

  private static final ProjectManager INSTANCE = new ProjectManager();

  private final List<Project> open = new ArrayList<Project>();

  public static ProjectManager getInstance() {
    return INSTANCE;
  }

  public synchronized Project[] getOpenProjects() {
    return open.toArray(new Project[open.size()]);
  }

  /** Called by the host when it opens a project. */
  public synchronized void projectOpened(Project project) {
    open.add(project);
  }
}
