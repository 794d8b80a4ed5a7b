// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.util.text;

public class StringUtil {

  public static boolean isNotEmpty(String text) {
    return text != null && text.length() > 0;
  }
}
