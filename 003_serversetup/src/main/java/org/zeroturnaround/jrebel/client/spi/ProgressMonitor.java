package org.zeroturnaround.jrebel.client.spi;

/**
 * Reports the progress of long work to the user.
 */
public interface ProgressMonitor {

  /**
   * Shows nothing and runs sub-tasks on the calling thread.
   */
  ProgressMonitor NONE = new ProgressMonitor() {
    public void subTask(String name) {
    }

    // Runs the task at once and hands it this monitor, so nested sub-tasks show nothing either.
    public <T> T syncExecLongRunningSubTask(String name, Task<T, Exception> task) throws Exception {
      return task.run(this);
    }

    public void done() {
    }
  };

  void subTask(String name);

  <T> T syncExecLongRunningSubTask(String name, Task<T, Exception> task) throws Exception;

  void done();

  /**
   * Work that reports through the monitor it is given; E is what it may throw.
   */
  interface Task<T, E extends Exception> {
    T run(ProgressMonitor monitor) throws E;
  }
}
