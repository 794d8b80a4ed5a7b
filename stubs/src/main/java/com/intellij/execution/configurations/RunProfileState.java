// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.configurations;

/** What a run profile starts; the host starts Java command lines only. */
public interface RunProfileState {
}
