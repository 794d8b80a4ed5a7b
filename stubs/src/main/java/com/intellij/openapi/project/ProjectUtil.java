// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.project;

import javax.swing.JComponent;

public class ProjectUtil {

  /** The host opens one project at a time, so that is the one a component belongs to. */
  public static Project guessCurrentProject(JComponent component) {
    // Ignores the component, which IntelliJ uses.
    Project[] projects = ProjectManager.getInstance().getOpenProjects();
    return projects.length > 0 ? projects[0] : null;
  }
}
