/*
 * Runs a computation under a modal IDE progress dialog and waits for its result, from whichever
 * thread calls it.
 */
package com.talnolio.javarebel.idea.plugin.runner.args;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

import javax.swing.SwingUtilities;

public class ProgressUtil {
    public static <T> T runWithProgressAndBlock(final ThrowableComputable<T, Exception> task, final String name, final Project project) throws Exception {

        if (javax.swing.SwingUtilities.isEventDispatchThread()) {
            // The false argument makes the progress dialog non-cancellable.
            return ProgressManager.getInstance().runProcessWithProgressSynchronously(task, name, false, project);
        } else {
            // Running on another thread. So we have to create a progress dialog and block this thread
            final Object[] tmpResult = new Object[1];
            // One-element arrays carry the result and any exception out of the anonymous Runnable,
            // which can only capture final locals.
            final Exception[] tmpException = new Exception[1];
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    try {
                        tmpResult[0] = ProgressManager.getInstance().runProcessWithProgressSynchronously(task, name, false, project);
                    } catch (Exception e) {
                        tmpException[0] = e;
                    }
                }
            });
            // A failure inside the dialog is rethrown on the calling thread, so callers see the
            // same exception on either path; the cast to T is unchecked.
            if (tmpException[0] != null) throw tmpException[0];
            return (T) tmpResult[0];
        }
    }

}
