// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.util;

public interface ThrowableComputable<T, E extends Throwable> {

  T compute() throws E;
}
