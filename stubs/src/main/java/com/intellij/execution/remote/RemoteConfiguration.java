// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.remote;

import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;

/** A configuration that attaches the debugger to a JVM started elsewhere; the host has none. */
public abstract class RemoteConfiguration implements RunConfiguration, ModuleRunProfile {
}
