// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.actionSystem;

public interface DataContext {

  DataContext EMPTY_CONTEXT = new DataContext() {
    public Object getData(String dataId) {
      return null;
    }
  };

  Object getData(String dataId);
}
