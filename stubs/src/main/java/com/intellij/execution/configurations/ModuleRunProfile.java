// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.configurations;

/** A run profile that runs code of the project's modules. */
public interface ModuleRunProfile extends RunProfile {
}
