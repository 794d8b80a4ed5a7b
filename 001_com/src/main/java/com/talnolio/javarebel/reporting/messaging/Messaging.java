/*
 * Sends usage reports through one lazily created QueueManager backed by a SegmentIOBackend. Both
 * entry points do nothing unless configuration allows usage reporting. The stats path limits
 * itself to once a day using a timestamp kept in preferences, and hands the work to a daemon
 * thread that waits 20 seconds before queuing the message.
 */
package com.talnolio.javarebel.reporting.messaging;

import com.talnolio.javarebel.conf.RebelConfiguration;
import com.talnolio.javarebel.licensing.Licensing;
import com.talnolio.javarebel.preferences.PreferencesBridge;
import com.talnolio.javarebel.reporting.messaging.backend.impl.SegmentIOBackend;
import com.talnolio.javarebel.reporting.messaging.model.impl.ActivateMessage;
import com.talnolio.javarebel.reporting.messaging.model.impl.StatsMessage;
import com.talnolio.javarebel.reporting.messaging.queue.QueueManager;

public class Messaging {

  private static volatile QueueManager manager;
  /**
   * One day in milliseconds: 1000*60*60*24 = 86,400,000, which fits in the int arithmetic before
   * widening.
   */
  private static final long MIN_MESSAGING_INTERVAL = 1000 * 60 * 60 * 24;

  /**
   * Synchronized so that concurrent callers create at most one QueueManager, and with it one
   * dequeue thread.
   */
  public synchronized static void init() {
    if (manager == null) {
      manager = new QueueManager(new SegmentIOBackend());
    }
  }

  public static void sendStatsMessage() {
      if (RebelConfiguration.isUsageReportingAllowed()) {
        init();

        long lastStatMessage = Long.valueOf(PreferencesBridge.get("last-stat-message", "0"));

        // With a stored stamp T, a new message goes out only once the clock passes T + 86,400,000.
        // The default "0" makes the first call always qualify.
        if (lastStatMessage + MIN_MESSAGING_INTERVAL < System.currentTimeMillis()) {

          Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                Thread.sleep(20000);
              } catch (InterruptedException e) {
              }
              manager.push(new StatsMessage(Licensing.getLicenseInfo()));
              // The stamp is written as soon as push returns, and push only starts an enqueue
              // thread, so the stamp marks queuing rather than delivery.
              PreferencesBridge.putSync("last-stat-message", String.valueOf(System.currentTimeMillis()));
            }
          });
          thread.setDaemon(true);
          thread.start();
        }
      }
    }

  public static void sendActivationMessage(String licenseId) {

    if (RebelConfiguration.isUsageReportingAllowed()) {
      init();
      manager.push(new ActivateMessage(licenseId));
    }
  }
}
