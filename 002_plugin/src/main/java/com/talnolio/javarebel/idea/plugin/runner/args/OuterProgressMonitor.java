/*
 * Adapts a project to the ProgressMonitor interface that the agent client calls.
 * syncExecLongRunningSubTask runs the sub-task under a blocking, indeterminate IDE progress dialog
 * through ProgressUtil, while subTask and done do nothing at this outer level.
 */
package com.talnolio.javarebel.idea.plugin.runner.args;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

public class OuterProgressMonitor implements ProgressMonitor {
    private final Project project;

    public OuterProgressMonitor(Project project) {
        this.project = project;
    }

    public void subTask(String s) {

    }

    public <T> T syncExecLongRunningSubTask(final String name, final ProgressMonitor.Task<T, Exception> subTask) throws Exception {
        return ProgressUtil.runWithProgressAndBlock(new ThrowableComputable<T, Exception>() {
            public T compute() throws Exception {
                ProgressIndicator monitor = ProgressManager.getInstance().getProgressIndicator();
                monitor.setIndeterminate(true);

                // Inside the dialog the sub-task gets a ProgressIndicatorAdapter, so the names it
                // passes to subTask show up on the live indicator.
                return subTask.run(new ProgressIndicatorAdapter(monitor));

            }
        }, name, project);
    }

    public void done() {
    }
}
