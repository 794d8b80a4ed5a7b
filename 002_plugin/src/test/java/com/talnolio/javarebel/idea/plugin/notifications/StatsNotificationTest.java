package com.talnolio.javarebel.idea.plugin.notifications;

import static org.junit.Assert.assertTrue;

import com.talnolio.javarebel.idea.plugin.PluginHost;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * Achievements: the statistics file in the agent's folder is read, and the first redeploy it
 * records brings the achievement popup.
 */
public class StatsNotificationTest {

  @Test
  public void firstRedeployBringsTheAchievementPopup() throws Exception {
    File home = PluginHost.start();
    File stats = new File(home, ".jrebel/javarebel.stats");
    stats.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(stats);
    // One line dated today in yyyy-MM-dd, followed by the counts the file holds for that day.
    out.write((new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 1 146000\n").getBytes("UTF-8"));
    out.close();

    // The popup is awaited only after refresh, and its text marks the first recorded redeploy.
    StatsFileManager.getInstance().refresh();
    String shown = PluginHost.nextBalloon(10);
    assertTrue(shown, shown.contains("First redeploy prevented!"));
  }
}
