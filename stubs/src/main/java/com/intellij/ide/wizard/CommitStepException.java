// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ide.wizard;

/**
 * Thrown by a step that refuses to be left; the wizard shows the message and stays on the step.
 */
public class CommitStepException extends Exception {
}
