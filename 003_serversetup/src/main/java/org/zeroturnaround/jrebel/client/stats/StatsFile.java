package org.zeroturnaround.jrebel.client.stats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The agent's statistics file (javarebel.stats in the agent's folder): one line a day,
 * "yyyy-MM-dd redeploys savedMilliseconds", that the reload counts of that day add up to. A missing
 * or empty file is no redeploys yet; lines that do not read are skipped.
 */
public class StatsFile {

  private final File file;
  /**
   * refresh builds a new list and swaps it in whole, so readers see the old list or the new one,
   * never a half-read one.
   */
  private volatile List<Day> days = new ArrayList<Day>();

  public StatsFile(File file) throws IOException {
    this.file = file;
    refresh();
  }

  public void refresh() throws IOException {
    List<Day> read = new ArrayList<Day>();
    if (file.isFile()) {
      BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
      try {
        // Made per refresh because SimpleDateFormat is not thread-safe. It parses in the default
        // time zone, so each day dates from local midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (String line = in.readLine(); line != null; line = in.readLine()) {
          // Trimming first keeps leading spaces from making an empty first field. Lines with more
          // or fewer than three fields are skipped.
          String[] parts = line.trim().split("\\s+");
          if (parts.length == 3) {
            try {
              // A count beyond the int or long range throws NumberFormatException and the line is
              // skipped.
              read.add(new Day(format.parse(parts[0]), Integer.parseInt(parts[1]), Long.parseLong(parts[2])));
            } catch (ParseException e) {
              // not a day line
            } catch (NumberFormatException e) {
              // not a day line
            }
          }
        }
      } finally {
        in.close();
      }
    }
    // Replaced only after the whole file read, so an IOException leaves the previous days in
    // place.
    days = read;
  }

  public int getTotalNumberOfRedeploys() {
    return getRedeploysInLast(null);
  }

  public TimeAmount getTotalSavedTime() {
    return getSavedTimeInLast(null);
  }

  /** The redeploys of the days within the given time before now (all days for null). */
  public int getRedeploysInLast(TimeAmount amount) {
    int sum = 0;
    for (Day day : within(amount)) {
      sum += day.redeploys;
    }
    return sum;
  }

  public TimeAmount getSavedTimeInLast(TimeAmount amount) {
    long sum = 0;
    for (Day day : within(amount)) {
      sum += day.savedMillis;
    }
    return TimeAmount.milliseconds(sum);
  }

  public int getNumberOfDaysRecorded() {
    // Counts lines read, so two lines with the same date count twice.
    return days.size();
  }

  private List<Day> within(TimeAmount amount) {
    List<Day> result = new ArrayList<Day>();
    // Null means Long.MIN_VALUE, so every day passes. For days(7) the cut is now minus 604,800,000
    // ms. A day whose midnight is seven days and some hours back is left out.
    long since = amount == null ? Long.MIN_VALUE : System.currentTimeMillis() - amount.toMilliseconds();
    for (Day day : days) {
      if (day.date.getTime() >= since) {
        result.add(day);
      }
    }
    return result;
  }

  private static class Day {
    final Date date;
    final int redeploys;
    final long savedMillis;

    Day(Date date, int redeploys, long savedMillis) {
      this.date = date;
      this.redeploys = redeploys;
      this.savedMillis = savedMillis;
    }
  }
}
