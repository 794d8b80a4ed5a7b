package org.zeroturnaround.javarebel.integration.util;

import java.util.IdentityHashMap;
import java.util.Map;

import org.zeroturnaround.javarebel.RebelServletContext;

/**
 * Counts the requests that are running in each servlet context. The request integration calls
 * {@link #requestStarted} when it hands a request to the application and {@link #requestFinished}
 * (in a finally block) when the application is done with it, both on the request's thread.
 */
public class RequestCountingUtil {

  /** Context to (thread to number of requests that thread runs in the context). */
  private static final Map<RebelServletContext, Map<Thread, Integer>> running =
      new IdentityHashMap<RebelServletContext, Map<Thread, Integer>>();

  public static void requestStarted(RebelServletContext ctx) {
    synchronized (running) {
      Map<Thread, Integer> threads = running.get(ctx);
      if (threads == null) {
        threads = new IdentityHashMap<Thread, Integer>();
        running.put(ctx, threads);
      }
      Integer n = threads.get(Thread.currentThread());
      // A thread can start again before it finishes. Two starts and one finish leave that thread
      // at 1.
      threads.put(Thread.currentThread(), n == null ? 1 : n + 1);
    }
  }

  public static void requestFinished(RebelServletContext ctx) {
    synchronized (running) {
      Map<Thread, Integer> threads = running.get(ctx);
      // A finish without a matching start on this thread is ignored, so the count never goes below
      // zero.
      Integer n = threads == null ? null : threads.get(Thread.currentThread());
      if (n == null) {
        return;
      }
      if (n > 1) {
        threads.put(Thread.currentThread(), n - 1);
      }
      else {
        threads.remove(Thread.currentThread());
        // Empty inner maps are dropped, so a context with nothing running leaves no entry.
        if (threads.isEmpty()) {
          running.remove(ctx);
        }
      }
      // Every finish wakes waitUntilNoRunning callers, which then re-count.
      running.notifyAll();
    }
  }

  /**
   * The number of requests running in the context on other threads than the caller's (a request
   * that waits for the others does not wait for itself).
   */
  public static int getRunning(RebelServletContext ctx) {
    synchronized (running) {
      Map<Thread, Integer> threads = running.get(ctx);
      int count = 0;
      if (threads != null) {
        for (Map.Entry<Thread, Integer> e : threads.entrySet()) {
          if (e.getKey() != Thread.currentThread()) {
            count += e.getValue();
          }
        }
      }
      return count;
    }
  }

  /**
   * Waits until no request of the context runs on another thread, at most the given time.
   *
   * @return false when requests still ran after the time
   */
  public static boolean waitUntilNoRunning(RebelServletContext ctx, long millis) throws InterruptedException {
    // The deadline is fixed up front, so wakeups that find requests still running do not extend
    // the total wait. With millis 5000 and a wakeup at 3000, 2000 are left.
    long end = System.currentTimeMillis() + millis;
    synchronized (running) {
      // getRunning takes the same monitor again, which is reentrant. It leaves out the caller's
      // thread, so a request never waits on itself.
      while (getRunning(ctx) > 0) {
        long left = end - System.currentTimeMillis();
        // Also catches millis of 0 or less, which return false at once. Without this, wait(0)
        // would wait with no limit.
        if (left <= 0) {
          return false;
        }
        running.wait(left);
      }
      return true;
    }
  }

}
