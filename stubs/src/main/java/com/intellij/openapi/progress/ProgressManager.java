// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

/**
 * Runs a background task on a thread of its own, and a process "with progress" on the calling
 * thread; progress goes to stdout, the host shows no progress window.
 */
public class ProgressManager {

  private static final ProgressManager INSTANCE = new ProgressManager();

  private final ThreadLocal<ProgressIndicator> indicator = new ThreadLocal<ProgressIndicator>();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public void run(final Task task) {
    new Thread(task.getTitle()) {
      public void run() {
        // IntelliJ makes this the task's indicator for getProgressIndicator and lets the user
        // cancel; here it is never set in the thread-local, and isCanceled is always false.
        ProgressIndicator indicator = new ProgressIndicator() {
          public void setText(String text) {
            System.out.println("[" + task.getTitle() + "] " + text);
          }

          public void setText2(String text) {
            System.out.println("[" + task.getTitle() + "] " + text);
          }

          public void setFraction(double fraction) {
          }

          public void setIndeterminate(boolean indeterminate) {
          }

          public boolean isCanceled() {
            return false;
          }
        };
        task.run(indicator);
      }
    }.start();
  }

  /** The indicator of the task running on this thread; null outside a task. */
  public ProgressIndicator getProgressIndicator() {
    return indicator.get();
  }

  public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, final String title, boolean canBeCanceled, Project project) throws E {
    ProgressIndicator outer = indicator.get();
    indicator.set(new ProgressIndicator() {
      public void setText(String text) {
        System.out.println(title + ": " + text);
      }

      public void setText2(String text) {
        System.out.println(title + ": " + text);
      }

      public void setFraction(double fraction) {
      }

      public void setIndeterminate(boolean indeterminate) {
      }

      public boolean isCanceled() {
        return false;
      }
    });
    try {
      return process.compute();
    } finally {
      indicator.set(outer);
    }
  }
}
