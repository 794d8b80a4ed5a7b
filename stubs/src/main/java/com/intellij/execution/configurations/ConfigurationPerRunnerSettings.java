// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.configurations;

/** A run configuration's settings for one runner. */
public class ConfigurationPerRunnerSettings {
}
