// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {

  private final DataContext dataContext;
  private final Presentation presentation;

  public AnActionEvent(DataContext dataContext, Presentation presentation) {
    this.dataContext = dataContext;
    this.presentation = presentation;
  }

  /** An event whose data context holds only the project. */
  public AnActionEvent(final Project project) {
    this(new DataContext() {
      public Object getData(String dataId) {
        return DataKeys.PROJECT.getName().equals(dataId) ? project : null;
      }
    }, new Presentation());
  }

  public Project getProject() {
    return DataKeys.PROJECT.getData(dataContext);
  }

  public DataContext getDataContext() {
    return dataContext;
  }

  public Presentation getPresentation() {
    return presentation;
  }
}
