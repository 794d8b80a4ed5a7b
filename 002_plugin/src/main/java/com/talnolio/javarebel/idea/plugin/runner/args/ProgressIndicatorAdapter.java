/*
 * Bridges ProgressMonitor onto an IDE ProgressIndicator. Sub-task names go to the indicator's
 * secondary text line, and long-running sub-tasks run synchronously on the caller's thread with
 * this same adapter passed in, so nested steps report to one indicator.
 */
package com.talnolio.javarebel.idea.plugin.runner.args;

import com.intellij.openapi.progress.ProgressIndicator;

import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

public class ProgressIndicatorAdapter implements ProgressMonitor {
    private final ProgressIndicator indicator;

    public ProgressIndicatorAdapter(ProgressIndicator indicator) {
        this.indicator = indicator;
    }

    public void subTask(String name) {
        indicator.setText2(name);
    }

    public <T> T syncExecLongRunningSubTask(String name, Task<T, Exception> subTask) throws Exception {
        subTask(name);
        return subTask.run(this);
    }

    public void done() {

    }
}
