package org.zeroturnaround.jrebel.client.stats;

/**
 * An amount of time, kept in milliseconds.
 */
public class TimeAmount {

  private final long milliseconds;

  private TimeAmount(long milliseconds) {
    this.milliseconds = milliseconds;
  }

  public static TimeAmount milliseconds(long milliseconds) {
    return new TimeAmount(milliseconds);
  }

  public static TimeAmount seconds(long seconds) {
    return new TimeAmount(seconds * 1000L);
  }

  public long toMilliseconds() {
    return milliseconds;
  }

  /**
   * Sleeps the current thread for this amount.
   */
  public void sleep() throws InterruptedException {
    Thread.sleep(milliseconds);
  }

  @Override
  public String toString() {
    return milliseconds + " ms";
  }
}
