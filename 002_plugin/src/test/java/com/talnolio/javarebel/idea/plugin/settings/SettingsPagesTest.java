package com.talnolio.javarebel.idea.plugin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.talnolio.javarebel.idea.plugin.EmbeddedJRebelPath;
import com.talnolio.javarebel.idea.plugin.PluginHost;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The "JRebel" and "Advanced" settings pages: what they show comes from the settings, and what is
 * applied goes into the agent's jrebel.properties.
 */
public class SettingsPagesTest {

  /**
   * Set by PluginHost.start(). The agent's jrebel.properties is read from below this folder.
   */
  private static File home;

  @BeforeClass
  public static void startHost() throws Exception {
    home = PluginHost.start();
  }

  /**
   * Depth-first search of the Swing tree for the first button whose text matches exactly. Returns
   * null when there is none, so a renamed label fails at doClick with a NullPointerException.
   */
  private static AbstractButton button(Component in, String text) {
    if (in instanceof AbstractButton && text.equals(((AbstractButton) in).getText())) {
      return (AbstractButton) in;
    }
    if (in instanceof Container) {
      for (Component child : ((Container) in).getComponents()) {
        AbstractButton found = button(child, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Returns the first TextFieldWithBrowseButton in depth-first order. The page is expected to hold
   * only one.
   */
  private static TextFieldWithBrowseButton jarField(Component in) {
    if (in instanceof TextFieldWithBrowseButton) {
      return (TextFieldWithBrowseButton) in;
    }
    if (in instanceof Container) {
      for (Component child : ((Container) in).getComponents()) {
        TextFieldWithBrowseButton found = jarField(child);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Reloads the file on every call so it sees what the last apply wrote.
   */
  private static String saved(String key) throws Exception {
    Properties properties = new Properties();
    FileInputStream in = new FileInputStream(new File(home, ".jrebel/jrebel.properties"));
    properties.load(in);
    in.close();
    return properties.getProperty(key);
  }

  @Test
  public void mainPageWritesUsageReporting() throws Exception {
    JRebelSettingsComponent page = JRebelSettingsComponent.getInstance();
    Component form = page.createComponent();
    // One click must leave reporting off, so the checkbox is expected to start checked.
    button(form, "Report usage statistics to ZeroTurnaround").doClick();
    // The click must mark the page as changed before apply.
    assertTrue(page.isModified());
    page.apply();
    page.disposeUIResources();
    assertEquals("false", saved("rebel.usage_reporting"));
  }

  @Test
  public void advancedPageShowsTheStoredJarAndWritesTheLogLevel() throws Exception {
    // The stored path is set before createComponent so the form is filled from it.
    JRebelSettingsComponent.getInstance().getState().setJavaRebelPath("/opt/agent/jrebel.jar");
    AdvancedConfigurable page = new AdvancedConfigurable();
    Component form = page.createComponent();
    assertEquals("/opt/agent/jrebel.jar", jarField(form).getText());
    // The Trace level turns on both rebel.log and rebel.log.trace.
    button(form, "Trace").doClick();
    page.apply();
    assertEquals("true", saved("rebel.log"));
    assertEquals("true", saved("rebel.log.trace"));
    // Applying only a log level leaves the stored agent path as it was.
    assertEquals("/opt/agent/jrebel.jar", JRebelSettingsComponent.getInstance().getState().getJavaRebelPath());

    File junk = new File(home, "junk/jrebel.jar");
    junk.getParentFile().mkdirs();
    // A text file named jrebel.jar, so its name alone must not pass validation.
    Files.write(junk.toPath(), "not a jar".getBytes(StandardCharsets.UTF_8));
    button(form, "Use jrebel.jar from the path specified").doClick();
    jarField(form).setText(junk.getPath());
    try {
      page.apply();
      fail("a text file was taken as the agent");
    } catch (ConfigurationException e) {
      // Only the message prefix is fixed. The rest may name the file or the cause.
      assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid jrebel.jar specified: Not a readable jar"));
    }
    // The embedded agent is a real jar, so apply accepts it and stores that exact path.
    jarField(form).setText(EmbeddedJRebelPath.getRebelPath());
    page.apply();
    assertEquals(EmbeddedJRebelPath.getRebelPath(), JRebelSettingsComponent.getInstance().getState().getJavaRebelPath());
  }
}
