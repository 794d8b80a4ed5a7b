// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.filters;

/** Looks at each line a console prints. */
public interface Filter {

  /** Null when the line is left as it is. */
  Result applyFilter(String line, int entireLength);

  class Result {
  }
}
