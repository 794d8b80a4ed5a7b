// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public abstract class WriteCommandAction {

  /** Runs its run() in a write action when executed. */
  public abstract static class Simple extends WriteCommandAction {

    /**
     * Ignored; IntelliJ's undoable command uses both.
     */
    protected Simple(Project project, String... commandNames) {
    }

    protected abstract void run() throws Throwable;

    public void execute() {
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        public void run() {
          try {
            Simple.this.run();
          } catch (RuntimeException e) {
            throw e;
          } catch (Throwable t) {
            throw new RuntimeException(t);
          }
        }
      });
    }
  }
}
