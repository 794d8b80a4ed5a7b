// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {

  private final Project project;

  public AnActionEvent(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }
}
