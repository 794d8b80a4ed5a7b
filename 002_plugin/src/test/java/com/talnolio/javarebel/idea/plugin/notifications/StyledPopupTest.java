package com.talnolio.javarebel.idea.plugin.notifications;

import static org.junit.Assert.assertTrue;

import com.talnolio.javarebel.idea.plugin.PluginHost;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The popup service with the factory plugin.xml makes the default, StyledBalloonFactory: a popup
 * type goes to its handler, and what the handler builds reaches the platform's balloon.
 */
public class StyledPopupTest {

  /**
   * Starts the host once, with the factory the plugin.xml sets as default, not a recording factory
   * of the test's own.
   */
  @BeforeClass
  public static void startHost() throws Exception {
    PluginHost.start();
  }

  @Test
  public void licenceExpiredPopupReachesTheBalloon() throws Exception {
    // setShowAlways, so the popup appears whatever the notification setting is.
    PopupManager.getInstance().create().setType(1003).setShowAlways().execute();
    String shown = PluginHost.nextBalloon(5);
    assertTrue(shown, shown.contains("License expired!: Your JRebel license has expired!"));
    assertTrue(shown, shown.contains("Renew license") && shown.contains("Open activation dialog"));
  }
}
