/*
 * Delays an action until calls stop arriving. scheduleTrigger lazily creates one daemon worker
 * thread per buffer, sets the action's scheduled flag, and wakes the worker. The worker sleeps for
 * the waiting time, clears the flag, and runs onTrigger with the collected data. Each new call
 * during the sleep interrupts the worker, which goes back to the top of its loop, finds the flag
 * still set, and starts a fresh sleep. With 1000 ms and calls at 0 and 600 ms, the action runs at
 * about 1600 ms. Interrupts are skipped while onTrigger is running.
 */
package com.talnolio.javarebel.idea.plugin.settings.misc;

import java.util.Collection;
import java.util.LinkedList;

import org.jetbrains.annotations.Nullable;
import org.zeroturnaround.jrebel.client.stats.TimeAmount;

public class TriggerBuffer<T> {

    /**
     * Static counter shared by all buffers, used only to give worker threads distinct names.
     */
    private static int threadCounter = 0;

    private volatile TriggerJob job;

    private final TriggerAction triggerAction;
    private final TimeAmount sleepTime;

    public TriggerBuffer(TriggerAction<T> triggerAction, int waitingTimeMilliseconds) {
        this(triggerAction, TimeAmount.milliseconds(waitingTimeMilliseconds));
    }
    
    public TriggerBuffer(TriggerAction<T> triggerAction, TimeAmount waitingTime) {
        sleepTime = waitingTime;
        this.triggerAction = triggerAction;
    }

    public void scheduleTrigger() {
        scheduleTrigger(null);
    }

    public void scheduleTrigger(@Nullable T data) {
        synchronized (this) {
            // The job and its thread are created once and reused. Its loop never ends, and the
            // daemon flag keeps it from holding the JVM open.
            if (job == null) {
                job = new TriggerJob(triggerAction);
            }
            // A null data value only schedules the action and adds nothing.
            if (job != null && data != null) {
                job.addData(data);
            }
        }
        // Already scheduled: interrupting restarts the waiting period
        if (triggerAction.getScheduled()) job.interrupt();
        else {
            // First call since the last run: set the flag, then wake the worker from wait(). The
            // flag is set first so the worker, once awake, does not wait again.
            triggerAction.setScheduled(true);
            synchronized (job) {
                job.notify();
            }
        }
    }

    /**
     * The interrupt sends the worker back to the top of its loop. With the flag now false it
     * waits, so nothing runs until the next scheduleTrigger.
     */
    public void halt() {
        if (job != null) {
            job.interrupt();
            triggerAction.setScheduled(false);
            job.clearData();
        }
    }

    private final class TriggerJob implements Runnable {
        private final Collection<T> datas;
        private final TriggerAction<T> triggerAction;
        private final Thread thread;
        private volatile boolean locked = false;

        public TriggerJob(TriggerAction<T> triggerAction) {
            datas = new LinkedList<T>();
            this.triggerAction = triggerAction;
            thread = new Thread(this, "TriggerJob-" + (++threadCounter));
            thread.setDaemon(true);
            thread.start();
        }

        public void clearData() {
            synchronized (datas) {
                datas.clear();
            }
        }

        public void addData(T data) {
            synchronized (datas) {
                datas.add(data);
            }
        }

        /**
         * Skipped while onTrigger runs, so the callback itself is never interrupted.
         */
        public void interrupt() {
            if (!locked) thread.interrupt();
        }

        public void run() {
            while (true) {
                try {
                    synchronized (this) {
                        // Waits only when nothing is pending. After an interrupt with the flag
                        // still set, it goes straight back to sleeping.
                        if (!triggerAction.getScheduled()) wait();
                    }
                    sleepTime.sleep();

                    locked = true;

                    // Cleared before the callback, so a call that arrives during onTrigger starts
                    // a new cycle instead of interrupting.
                    triggerAction.setScheduled(false);
                    synchronized (datas) {
                        // onTrigger gets the live collection while its lock is held, so addData
                        // from other threads blocks until the callback returns. clearData can take
                        // the same lock again because the lock is reentrant.
                        triggerAction.onTrigger(datas);
                        clearData();
                    }

                    locked = false;
                }
                catch (InterruptedException ee) {
                    locked = false;
                }
            }
        }
    }
}
