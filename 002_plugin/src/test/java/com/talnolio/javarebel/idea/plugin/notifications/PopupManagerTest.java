package com.talnolio.javarebel.idea.plugin.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.talnolio.javarebel.idea.plugin.notifications.popup.RegularBalloonFactory;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;

import java.awt.Color;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.event.HyperlinkListener;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The popup service as the host starts it: the balloon factory component registers itself, and
 * every popup goes through it to the platform's balloon builder, which records what it gets.
 */
public class PopupManagerTest {

  /**
   * The html of every balloon the factory is asked for, with " [error]" appended for the error
   * colour. It is shared by all tests in the class.
   */
  static final BlockingQueue<String> balloons = new LinkedBlockingQueue<String>();
  static JRebelSettingsComponent settings;

  /**
   * Runs once for the class, so the settings object and any leftover balloons carry over from test
   * to test.
   */
  @BeforeClass
  public static void startHost() {
    ApplicationImpl app = new ApplicationImpl();
    ApplicationManager.setApplication(app);
    app.registerComponent(PersistentSettingsManager.class, new PersistentSettingsManager());
    settings = new JRebelSettingsComponent();
    app.registerComponent(JRebelSettingsComponent.class, settings);
    app.registerComponent(JBPopupFactory.class, new JBPopupFactory() {
      @Override
      public BalloonBuilder createHtmlTextBalloonBuilder(String html, Icon icon, Color fill, HyperlinkListener listener) {
        balloons.add(html + (fill.equals(RegularBalloonFactory.BAD_COLOR) ? " [error]" : ""));
        return super.createHtmlTextBalloonBuilder(html, icon, fill, listener);
      }
    });
    // Registered last, after the recording popup factory and the settings it works with.
    new RegularBalloonFactory().initComponent();
  }

  /**
   * Waits at most 500 ms. Null means no balloon came, which the tests use to prove a popup was
   * dropped.
   */
  private static String next() throws InterruptedException {
    return balloons.poll(500, TimeUnit.MILLISECONDS);
  }

  @Test
  public void messageAndErrorReachTheBalloon() throws Exception {
    PopupManager.getInstance().create().setText("Build finished").execute();
    assertEquals("Build finished", next());
    PopupManager.getInstance().create().setText("Licence expired").setError().execute();
    assertEquals("Licence expired [error]", next());
  }

  @Test
  public void repeatsAndSwitchedOffPopupsAreDropped() throws Exception {
    // The same text twice in a row gives one balloon, because the second is dropped as a repeat.
    PopupManager.getInstance().create().setText("twice").execute();
    PopupManager.getInstance().create().setText("twice").execute();
    assertEquals("twice", next());
    assertNull(next());

    // With notifications off, only popups marked setShowAlways get through. The flag is restored
    // in finally because the settings object is shared by the other tests.
    settings.getState().notifications = false;
    try {
      PopupManager.getInstance().create().setText("quiet").execute();
      assertNull(next());
      PopupManager.getInstance().create().setText("always").setShowAlways().execute();
      assertEquals("always", next());
    } finally {
      settings.getState().notifications = true;
    }
  }

  @Test
  public void longTextIsBrokenIntoLinesAndNullTextIsReplaced() throws Exception {
    // Eight ten-letter words joined by single spaces make 87 characters (80 letters, 7 spaces).
    // That is expected to be broken at exactly one place.
    String word = "abcdefghij";
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < 8; i++) {
      text.append(word).append(' ');
    }
    PopupManager.getInstance().create().setText(text.toString().trim()).execute();
    String shown = next();
    // With limit -1 a trailing "<br/>" still yields a piece, so pieces minus one is the number of
    // breaks.
    assertEquals(shown, 1, shown.split("<br/>", -1).length - 1);
    // Null text is replaced by "Message missing." rather than failing.
    PopupManager.getInstance().create().setText(null).execute();
    assertEquals("Message missing.", next());
  }
}
