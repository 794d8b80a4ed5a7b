// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.application;

public class ApplicationManager {

  private static volatile Application application;

  public static Application getApplication() {
    return application;
  }

  /** Called by the host when it creates the application. */
  public static void setApplication(Application app) {
    application = app;
  }
}
