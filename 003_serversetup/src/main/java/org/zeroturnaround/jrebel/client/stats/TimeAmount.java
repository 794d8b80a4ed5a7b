package org.zeroturnaround.jrebel.client.stats;

import java.util.concurrent.TimeUnit;

/**
 * An amount of time, kept in milliseconds.
 */
public final class TimeAmount {

  /**
   * May be negative; no factory checks the sign.
   */
  private final long millis;

  private TimeAmount(long millis) {
    this.millis = millis;
  }

  public static TimeAmount milliseconds(long amount) {
    return new TimeAmount(amount);
  }

  public static TimeAmount seconds(long amount) {
    // TimeUnit conversions saturate at Long.MAX_VALUE or MIN_VALUE instead of overflowing; days(1)
    // is 86,400,000 ms.
    return new TimeAmount(TimeUnit.SECONDS.toMillis(amount));
  }

  public static TimeAmount hours(long amount) {
    return new TimeAmount(TimeUnit.HOURS.toMillis(amount));
  }

  public static TimeAmount days(long amount) {
    return new TimeAmount(TimeUnit.DAYS.toMillis(amount));
  }

  public long toMilliseconds() {
    return millis;
  }

  public long toSeconds() {
    // Truncates toward zero: 1,999 ms gives 1 second.
    return TimeUnit.MILLISECONDS.toSeconds(millis);
  }

  public long toMinutes() {
    return TimeUnit.MILLISECONDS.toMinutes(millis);
  }

  public long toHours() {
    return TimeUnit.MILLISECONDS.toHours(millis);
  }

  public long toDays() {
    return TimeUnit.MILLISECONDS.toDays(millis);
  }

  public void sleep() throws InterruptedException {
    // Thread.sleep throws IllegalArgumentException for a negative amount.
    Thread.sleep(millis);
  }

  @Override
  public String toString() {
    return millis + " ms";
  }
}
