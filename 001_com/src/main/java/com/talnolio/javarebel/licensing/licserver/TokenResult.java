/*
 * Immutable holder for a token reply; the factories fill the fields they do not use with -1: ok
 * sets minutes only and is non-persistent, persistent sets hours and minutes, and error sets
 * neither.
 */
package com.talnolio.javarebel.licensing.licserver;

public class TokenResult {
  final int status;
  final int validMinutes;
  final boolean persistent;
  final int validHours;

  /**
   * Argument order is status, minutes, persistent, hours, while persistent() takes hours before
   * minutes.
   */
  public TokenResult(int status, int validMinutes, boolean persistent, int validHours) {
    this.status = status;
    this.validMinutes = validMinutes;
    this.persistent = persistent;
    this.validHours = validHours;
  }

  static TokenResult persistent(int status, int validHours, int validMinutes) {
    return new TokenResult(status, validMinutes, true, validHours);
  }

  static TokenResult error(int status, boolean persistent) {
    return new TokenResult(status, -1, persistent, -1);
  }

  static TokenResult ok(int status, int validMinutes) {
    return new TokenResult(status, validMinutes, false, -1);
  }

  @Override
  public String toString() {
    return "TokenResult[status=" + status + "; validMinutes=" + validMinutes + "; persistent=" + persistent + "; validHours=" + validHours + "]";
  }
}
