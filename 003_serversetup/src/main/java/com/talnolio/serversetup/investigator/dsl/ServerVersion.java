package com.talnolio.serversetup.investigator.dsl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A server version such as "7.0.109" or "5.1.0.GA"; it compares by its leading numbers.
 */
public class ServerVersion {

  /**
   * The first run of dot-separated digits, e.g. "5.1.0.GA" gives 5, 1, 0.
   */
  private static final Pattern NUMBERS = Pattern.compile("\\d+(\\.\\d+)*");

  private final String text;
  private final List<Integer> parts = new ArrayList<Integer>();

  public ServerVersion(String text) {
    // A null text throws here.
    this.text = text.trim();
    Matcher m = NUMBERS.matcher(this.text);
    // A text with no digits leaves no parts, so it compares as all zeros.
    if (m.find()) {
      for (String part : m.group().split("\\.")) {
        // A part too large for an int throws NumberFormatException.
        parts.add(Integer.valueOf(part));
      }
    }
  }

  public boolean versionBefore(int... other) {
    return compareTo(other) < 0;
  }

  public boolean versionAfter(int... other) {
    return compareTo(other) > 0;
  }

  /**
   * The version up to its first space, e.g. "5.1.0.GA".
   */
  public String versionAsString() {
    // E.g. "5.1.0.GA (x)" gives "5.1.0.GA".
    int space = text.indexOf(' ');
    return space < 0 ? text : text.substring(0, space);
  }

  private int compareTo(int[] other) {
    // Missing parts count as 0, so "7.0" equals 7, 0, 0 and is before 7, 0, 1.
    for (int i = 0; i < Math.max(parts.size(), other.length); i++) {
      int a = i < parts.size() ? parts.get(i) : 0;
      int b = i < other.length ? other[i] : 0;
      if (a != b) {
        return a < b ? -1 : 1;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    return versionAsString();
  }
}
