/*
 * Keeps outgoing messages as newline-separated JSON strings in one shared preferences entry and
 * delivers them from a background thread. push marshals a message at once and starts an Enqueue
 * thread, which waits for QueueLock, appends the line and wakes the Dequeue loop. The Dequeue
 * thread, started by the constructor, checks the entry every five minutes plus up to ten random
 * seconds, or sooner when woken. Under the lock it sends each valid line, then rewrites the entry
 * with at most 30 failed lines.
 */
package com.talnolio.javarebel.reporting.messaging.queue;

import com.talnolio.javarebel.preferences.PreferencesBridge;
import com.talnolio.javarebel.reporting.messaging.backend.MessageBackend;
import com.talnolio.javarebel.reporting.messaging.model.ReportMessage;

import java.util.Stack;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class QueueManager {

  private final MessageBackend backend;
  /**
   * Monitor shared by both runnables. Enqueue notifies it so a new message need not wait out the
   * full interval.
   */
  private final Object wakeup = new Object();

  public static final long CHECK_INTERVAL = 1000 * 60 * 5;
  private static final Logger LOG = LoggerFactory.getLogger("messaging");
  private static final int MAXIMUM_QUEUE_SIZE = 30;
  private static final String QUEUE_NODE = "message-queue";

  public QueueManager(MessageBackend backend) {
    this.backend = backend;

    // start dequeue thread
    Thread dequeue = new Thread(new Dequeue());
    dequeue.setDaemon(true);
    dequeue.start();
  }

  public void push(ReportMessage message) {
    // The enqueue thread is not marked as a daemon here, so it inherits the daemon status of the
    // calling thread.
    new Thread(new Enqueue(backend.marshal(message))).start();
  }

  private class Dequeue implements Runnable {

    @Override
    public void run() {

      while (true) {

        // An unlocked check comes first, so the lock is only contended when something is queued.
        if (PreferencesBridge.get(QUEUE_NODE, null) != null) {
          if (QueueLock.acquire()) {
            processQueue();
            QueueLock.release();
          }
        }

        try {
          synchronized(wakeup) {
            wakeup.wait(QueueManager.CHECK_INTERVAL + (long) (Math.random() * 10000));
          }
        } catch (InterruptedException e) {
        }
      }
    }

    private void processQueue() {
      Stack<String> notProcessed = new Stack<String>();
      int count = 0;

      String queue = PreferencesBridge.get(QUEUE_NODE, "");
      if (queue.length() > 0) {
        for (String line : queue.split("\n")) {
          if (line.trim().length() > 0 && backend.isValid(line)) {
            // Renews the lock time before each send, so a long queue does not pass the five-minute
            // timeout and let another process take over.
            QueueLock.refresh();
            try {
              backend.sendMessage(line);
            } catch (Exception e) {
              notProcessed.push(line);
              LOG.warn("Failed to send message.", e);
              LOG.warn("Contents: " + line);
            }

            // count includes failed sends, so it is the number of valid lines attempted.
            count++;
          }
        }

        if (count > 0) {
          LOG.log("Processed " + count + " message(s). Failed: " + notProcessed.size() + ".");
        }

        // Blank and invalid lines are dropped here, because the entry is removed and only failures
        // are written back.
        PreferencesBridge.removeSync(QUEUE_NODE);
        if (!notProcessed.isEmpty()) {
          StringBuilder sb = new StringBuilder();
          // Popping returns failures newest first. With 35 failures, only the last 30 attempted
          // are kept, written in reverse of their original order.
          for (int i = 0; i < MAXIMUM_QUEUE_SIZE && !notProcessed.isEmpty(); i++) {
            sb.append(notProcessed.pop() + "\n");
          }
          PreferencesBridge.putSync(QUEUE_NODE, sb.toString());
        }
      }
    }
  }

  private class Enqueue implements Runnable {

    private String toPush;

    private Enqueue(String toPush) {
      this.toPush = toPush;
    }

    @Override
    public void run() {
      // Polls every 500 ms until the lock is held, with no limit on the wait.
      while (!QueueLock.acquire()) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
        }
      }

      if (PreferencesBridge.getSync(QUEUE_NODE, null) != null) {
        // A newline separator keeps each message on its own line, as processQueue expects when it
        // splits the entry.
        PreferencesBridge.putSync(QUEUE_NODE, PreferencesBridge.get(QUEUE_NODE, "") + "\n" + toPush);
      } else {
        PreferencesBridge.putSync(QUEUE_NODE, toPush);
      }

      QueueLock.release();

      // If the dequeue thread is not waiting at this moment the notify has no effect, and the
      // message waits for the next interval.
      synchronized(wakeup) {
        wakeup.notifyAll();
      }
    }
  }
}
