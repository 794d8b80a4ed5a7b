// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.progress;

public interface ProgressIndicator {

  void setText(String text);

  void setText2(String text);

  void setFraction(double fraction);

  void setIndeterminate(boolean indeterminate);

  boolean isCanceled();
}
