// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.progress;

/**
 * Runs a task on a thread of its own; its progress goes to stdout.
 */
public class ProgressManager {

  private static final ProgressManager INSTANCE = new ProgressManager();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public void run(final Task task) {
    new Thread(task.getTitle()) {
      public void run() {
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
}
