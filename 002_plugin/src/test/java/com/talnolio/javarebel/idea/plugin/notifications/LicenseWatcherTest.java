package com.talnolio.javarebel.idea.plugin.notifications;

import static org.junit.Assert.assertTrue;

import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.talnolio.javarebel.idea.plugin.PluginHost;

import java.io.File;

import org.junit.Test;

/**
 * The reminder at IDE start: once a project is open, the agent's licensing is asked, and with no
 * licence the "not yet activated" popup appears.
 */
public class LicenseWatcherTest {

  @Test
  public void withoutLicenceTheActivationReminderAppears() throws Exception {
    File home = PluginHost.start();
    // Opened before run(), since the reminder is tied to an open project.
    ProjectManager.getInstance().projectOpened(new ProjectImpl(home));
    new LicenseWatcher().run();
    // Generous wait, as the popup only follows the licensing query.
    String shown = PluginHost.nextBalloon(30);
    assertTrue(shown, shown.contains("Your JRebel installation is not yet activated!"));
  }
}
