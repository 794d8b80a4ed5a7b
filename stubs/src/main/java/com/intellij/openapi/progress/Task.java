// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {

  private final String title;

  protected Task(Project project, String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public abstract void run(ProgressIndicator indicator);

  /** A task that runs on a thread of its own. */
  public abstract static class Backgroundable extends Task {

    public Backgroundable(Project project, String title) {
      super(project, title);
    }
  }
}
