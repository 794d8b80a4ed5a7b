// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.actionSystem;

public class Constraints {

  public static final Constraints LAST = new Constraints();
}
