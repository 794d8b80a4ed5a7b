// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

/**
 * Runs a task on the calling thread with an indicator that keeps the texts it is given; the host
 * shows no progress window.
 */
public class ProgressManager {

  private static final ProgressManager INSTANCE = new ProgressManager();

  private final ThreadLocal<ProgressIndicator> indicator = new ThreadLocal<ProgressIndicator>();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  /** The indicator of the task running on this thread; null outside a task. */
  public ProgressIndicator getProgressIndicator() {
    return indicator.get();
  }

  public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, final String title, boolean canBeCanceled, Project project) throws E {
    ProgressIndicator outer = indicator.get();
    indicator.set(new ProgressIndicator() {
      public void setText2(String text) {
        System.out.println(title + ": " + text);
      }

      public void setIndeterminate(boolean indeterminate) {
      }
    });
    try {
      return process.compute();
    } finally {
      indicator.set(outer);
    }
  }
}
