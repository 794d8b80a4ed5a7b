package org.zeroturnaround.javarebel.integration.util;

import java.util.IdentityHashMap;
import java.util.Map;

import org.zeroturnaround.javarebel.RebelServletContext;

/**
 * Holds back the requests of a servlet context while something (a remoting commit) changes the
 * application. The request integration calls {@link #waitWhileBlocked} before it hands a request
 * to the application.
 */
public class RequestBlockingUtil {

  /**
   * Contexts are matched by reference, not by equals. Every access holds this map's monitor, and
   * waiters wait on that same monitor.
   */
  private static final Map<RebelServletContext, Boolean> blocked = new IdentityHashMap<RebelServletContext, Boolean>();

  /**
   * New requests of the context wait from now until {@link #unblock}.
   */
  public static void block(RebelServletContext ctx) {
    synchronized (blocked) {
      blocked.put(ctx, Boolean.TRUE);
    }
  }

  /**
   * Lets the waiting and new requests of the context through.
   *
   * @return false when the context was not blocked
   */
  public static boolean unblock(RebelServletContext ctx) {
    synchronized (blocked) {
      boolean was = blocked.remove(ctx) != null;
      // Wakes the waiters of every context, not just this one. Each waiter re-checks its own
      // context in the loop.
      blocked.notifyAll();
      return was;
    }
  }

  public static boolean isBlocked(RebelServletContext ctx) {
    synchronized (blocked) {
      return blocked.containsKey(ctx);
    }
  }

  /**
   * Returns at once when the context is not blocked, else when it is unblocked or the thread is
   * interrupted.
   */
  public static void waitWhileBlocked(RebelServletContext ctx) {
    synchronized (blocked) {
      // A loop, not an if: notifyAll is shared by all contexts, and wakeups can be spurious.
      while (blocked.containsKey(ctx)) {
        try {
          blocked.wait();
        }
        catch (InterruptedException e) {
          // Restores the interrupt flag and lets the request through even though the context is
          // still blocked.
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

}
