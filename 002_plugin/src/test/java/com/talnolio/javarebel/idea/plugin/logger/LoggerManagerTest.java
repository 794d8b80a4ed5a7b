package com.talnolio.javarebel.idea.plugin.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.talnolio.javarebel.idea.plugin.notifications.PersistentSettingsManager;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The plug-in's log file (rebel.metadata.path is a folder under target, set by the build).
 */
public class LoggerManagerTest {

  /**
   * Polls the log file up to 50 times, 100 ms apart (about 5 s), since the entry may reach the
   * file after the call returns. A missing file counts as empty. On timeout the assertion message
   * is the whole content read.
   */
  private static String waitFor(String text) throws Exception {
    File file = new File(System.getProperty("rebel.metadata.path"), "jrebel.idea.log");
    String content = "";
    for (int i = 0; i < 50 && !content.contains(text); i++) {
      Thread.sleep(100);
      content = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
    assertTrue(content, content.contains(text));
    return content;
  }

  @Test
  public void writesAtTheConfiguredLevelAndNotBelow() throws Exception {
    ApplicationImpl app = new ApplicationImpl();
    ApplicationManager.setApplication(app);
    app.registerComponent(PersistentSettingsManager.class, new PersistentSettingsManager());
    app.registerComponent(JRebelSettingsComponent.class, new JRebelSettingsComponent());

    Log settings = LoggerManager.getInstance().getLogger(LoggerKeys.SETTINGS);
    Log remoting = LoggerManager.getInstance().getLogger(LoggerKeys.REMOTING);
    // Only the settings logger is enabled. Remoting stays off, so its warning must not appear in
    // the file.
    settings.setEnabled(true);
    settings.log("info one");
    settings.debug("debug one");
    remoting.warn("warn while off");
    settings.error(new IllegalStateException("boom"));
    // The error is the last entry written, so the earlier lines are checked once it shows up.
    String content = waitFor("IllegalStateException: boom");
    assertTrue(content, content.contains("[Settings:Info]: info one"));
    assertTrue(content, content.contains("JRebel plugin: 1.0-SNAPSHOT"));
    assertFalse(content, content.contains("debug one"));
    assertFalse(content, content.contains("warn while off"));

    // Debug was off until here, which kept "debug one" out of the file. The personalized logger
    // adds "io" to the entry's tag.
    settings.setDebugEnabled(true);
    settings.personalize("io").debug("debug two");
    waitFor("[Settings:io:Debug]: debug two");
  }
}
