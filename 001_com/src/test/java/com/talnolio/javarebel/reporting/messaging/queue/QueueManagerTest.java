package com.talnolio.javarebel.reporting.messaging.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnolio.javarebel.preferences.PreferencesBridge;
import com.talnolio.javarebel.preferences.PreferencesProcessor;
import com.talnolio.javarebel.reporting.messaging.backend.MessageBackend;
import com.talnolio.javarebel.reporting.messaging.model.ReportMessage;
import com.talnolio.javarebel.reporting.messaging.model.impl.ActivateMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class QueueManagerTest {

  /** Fails while offline is set; records what it sent. */
  static class Backend implements MessageBackend {
    /**
     * Volatile: the test thread flips it and the sending thread reads it.
     */
    volatile boolean offline = true;
    /**
     * Copy-on-write lists, because the sending thread appends and the test thread reads.
     */
    final List<String> tried = new CopyOnWriteArrayList<String>();
    final List<String> sent = new CopyOnWriteArrayList<String>();

    public void sendMessage(String message) throws Exception {
      tried.add(message);
      if (offline) {
        throw new Exception("no network");
      }
      sent.add(message);
    }

    public String marshal(ReportMessage message) {
      // Name and id are joined by a colon, which isValid checks for.
      return message.getName() + ":" + message.getId();
    }

    public boolean isValid(String messageString) {
      return messageString.contains(":");
    }
  }

  private static void waitFor(List<String> list, int size) throws InterruptedException {
    // Waits at most 200 × 50 ms = 10 s and never fails itself. The assertions after it decide.
    for (int i = 0; i < 200 && list.size() < size; i++) {
      Thread.sleep(50);
    }
  }

  @Test(timeout = 30000)
  public void unsentMessageStaysQueuedAndGoesOnTheNextFlush() throws Exception {
    PreferencesProcessor.initializeProcessor();
    // Clears the queue and lock an earlier run may have left in the store.
    PreferencesBridge.removeSync("message-queue");
    PreferencesBridge.removeSync("message-lock");
    Backend backend = new Backend();
    QueueManager manager = new QueueManager(backend);
    // the sending thread waits for a push from here on
    Thread.sleep(1500);

    manager.push(new ActivateMessage("first"));
    waitFor(backend.tried, 1);
    assertEquals(0, backend.sent.size());
    // Gives the failed message time to be written back to the stored queue.
    Thread.sleep(1000);
    assertTrue(PreferencesBridge.getSync("message-queue", "").contains(backend.tried.get(0)));

    backend.offline = false;
    manager.push(new ActivateMessage("second"));
    waitFor(backend.sent, 2);
    assertEquals(2, backend.sent.size());
    // The first, failed message goes out on the flush started by the second push.
    assertTrue(backend.sent.contains(backend.tried.get(0)));
  }
}
