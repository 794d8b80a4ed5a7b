package com.talnolio.javarebel.idea.plugin;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntegration;
import com.talnolio.javarebel.idea.plugin.notifications.PersistentSettingsManager;
import com.talnolio.javarebel.idea.plugin.notifications.popup.styled.StyledBalloonFactory;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;
import com.talnolio.javarebel.idea.plugin.settings.LicenseCheck;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;

/**
 * The host's part for the plug-in's licensing tests: the agent's folder and the user's home in a
 * temporary folder, the application components of plugin.xml that licensing needs, started in
 * its order, and a popup factory that records the title and texts of every balloon.
 */
public class PluginHost {

  /**
   * Static, so balloons an earlier test left behind are still queued for the next one.
   */
  public static final BlockingQueue<String> balloons = new LinkedBlockingQueue<String>();

  public static File start() throws IOException {
    File home = Files.createTempDirectory("jrebel-home").toFile();
    // Set before any component starts, so the components see the temporary folder.
    System.setProperty("user.home", home.getAbsolutePath());
    System.setProperty("rebel.metadata.path", new File(home, ".jrebel").getAbsolutePath());
    ApplicationImpl app = new ApplicationImpl();
    ApplicationManager.setApplication(app);
    // Registered before the components, so balloons shown while they start are recorded too.
    app.registerComponent(JBPopupFactory.class, new JBPopupFactory() {
      @Override
      public BalloonBuilder createDialogBalloonBuilder(JComponent content, String title) {
        // Tags are stripped from the title: "<b>License</b>" gives "License: ". A null title adds
        // no prefix.
        StringBuilder shown = new StringBuilder(title == null ? "" : title.replaceAll("<[^>]*>", "").trim() + ": ");
        texts(content, shown);
        balloons.add(shown.toString().trim());
        // The balloon is still built as usual.
        return super.createDialogBalloonBuilder(content, title);
      }
    });
    // The order follows plugin.xml. Keep it when adding components.
    start(app, new PersistentSettingsManager());
    start(app, new JRebelSettingsComponent());
    start(app, new JRebelIntegration());
    start(app, new StyledBalloonFactory());
    start(app, new LicenseCheck());
    return home;
  }

  private static void start(ApplicationImpl app, Object component) {
    // Registered under its own class, then initialised at once.
    app.registerComponent(component.getClass(), component);
    ((com.intellij.openapi.components.BaseComponent) component).initComponent();
  }

  private static void texts(Component component, StringBuilder into) {
    // Only labels and editor panes give text; other components are only searched for children.
    String text = component instanceof JLabel ? ((JLabel) component).getText()
        : component instanceof JEditorPane ? ((JEditorPane) component).getText() : null;
    if (text != null) {
      // Markup is stripped and whitespace runs collapse: "<html>Your\n  license</html>" gives
      // "Your license".
      into.append(text.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim()).append(' ');
    }
    if (component instanceof Container) {
      for (Component child : ((Container) component).getComponents()) {
        texts(child, into);
      }
    }
  }

  /** The next balloon, waiting up to the given seconds; null when none comes. */
  public static String nextBalloon(int seconds) throws InterruptedException {
    // A balloon already queued is returned at once.
    return balloons.poll(seconds, TimeUnit.SECONDS);
  }
}
