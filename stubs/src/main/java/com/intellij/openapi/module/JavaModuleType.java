// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.module;

public class JavaModuleType extends ModuleType {

  public JavaModuleType() {
    super("JAVA_MODULE");
  }
}
