package com.talnolio.javarebel.idea.plugin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnolio.javarebel.idea.plugin.PluginHost;
import com.talnolio.javarebel.idea.plugin.settings.listeners.LicenseCodeListener;

import com.sun.net.httpserver.HttpServer;

import javax.swing.JTextPane;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

import stubs.licenseserver.LicenseServerStandIn;

/**
 * Activation as the Activate dialog does it, through the licensing inside the agent jar beside
 * the plug-in (EmbeddedJRebelPath): what the licensing answers reaches the popup, and with no
 * licence the licence check refuses a run.
 */
public class ActivationTest {

  /**
   * The host is started once for the whole class, and the tests share its state and its popup
   * queue.
   */
  @BeforeClass
  public static void startHost() throws Exception {
    PluginHost.start();
  }

  @Test
  public void pastedCodeThatIsNoLicenceIsRefusedWithTheLicensingsMessage() throws Exception {
    JTextPane code = new JTextPane();
    // This text is not a licence token, so the licensing answers with its format error.
    code.setText("bm8gbGljZW5jZQ==");
    new LicenseCodeListener(code, null).activate();
    // The answer comes back as a popup, not as a return value, so it is read from the host's
    // balloon queue.
    assertEquals("JRebel: The license token had an incorrect format or the provided file did not exist.", PluginHost.nextBalloon(60));
  }

  @Test
  public void runWithTheAgentIsRefusedWithoutLicence() throws Exception {
    // A one-element array lets the anonymous callback record a result, since it can only capture
    // effectively final locals.
    final boolean[] invalid = new boolean[1];
    boolean valid = new LicenseCheck().isProbablyValid(new ALicenseCheckResult() {
      public void onValid() {
      }

      public void onInvalid() {
        invalid[0] = true;
      }
    });
    // Both the return value and the onInvalid callback must report the refusal.
    assertFalse(valid);
    assertTrue(invalid[0]);
  }

  @Test
  public void licenceServerOnTheStandInRefusesAndAClosedDialogNoLongerActivates() throws Exception {
    // Port 0 lets the system pick a free port, and the port actually bound is read back for the
    // URL.
    HttpServer server = LicenseServerStandIn.start(0);
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    ActivationConfigurable dialog = new ActivationConfigurable();
    // Creating the dialog's component is what makes licence server URL changes trigger activation.
    dialog.createComponent();
    try {
      // Setting the URL alone starts an activation, with no explicit call.
      JRebelConfiguration.getDefault().licenseServerUrl().setValue(url + "token");
      assertEquals("JRebel: The license was invalid. No valid license found", PluginHost.nextBalloon(60));
      // Clearing the URL to null still produces a popup, a failure one.
      JRebelConfiguration.getDefault().licenseServerUrl().setValue(null);
      assertEquals("JRebel: Failed to validate license.", PluginHost.nextBalloon(60));
    } finally {
      // This is in finally so the dialog is disposed even when an assertion fails.
      dialog.disposeUIResources();
    }
    // After disposal, a URL change must produce no popup within the shorter wait.
    JRebelConfiguration.getDefault().licenseServerUrl().setValue(url + "other");
    assertNull(PluginHost.nextBalloon(5));
    server.stop(0);
  }
}
