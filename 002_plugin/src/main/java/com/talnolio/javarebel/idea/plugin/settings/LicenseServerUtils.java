/*
 * Static helpers behind the licensing settings: they switch the licensing client between online
 * mode and an offline lease, build JVM proxy arguments from the IDE's HTTP proxy settings, and set
 * or clear the matching system properties. goOnline and goOffline show an activation failure in a
 * scrollable message dialog instead of passing it on. The button actions disable their button and
 * run the switch on a private single-thread executor, so clicks are handled one after another.
 * They then restore the button on the Swing event thread and refresh the settings component.
 * getProxyCmdLineProperties produces the "-Dname=value" strings that proxyArgs appends to launch
 * arguments and that enableProxy turns into system properties.
 */
package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.net.HttpConfigurable;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntegration;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.zeroturnaround.javarebel.Licensing;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

public class LicenseServerUtils {

  static private Log log = LoggerManager.getInstance().getLogger("Settings");

  /**
   * The system properties enableProxy sets: the names of the command-line arguments without "-D".
   */
  private static String[] keys = {
        "proxySet",
        "http.proxyPort",
        "http.proxyHost",
        "https.proxyHost",
        "https.proxyPort",
        "proxy.authentication.username",
        "proxy.authentication.password"
  };

  private static Executor executor = Executors.newSingleThreadExecutor();

  /**
   * Go back to normal (online) mode of operation.
   */
  public static void goOnline() {
    try {
      JRebelIntegration.getInstance().getLicensing().goOnline();
    } catch (Licensing.ActivationException e) {
      alert(JRebelIntegration.getInstance().getLicensing().extractMessage(e));
    }
  }

  /**
   * Activate Offline Mode for the given lease time.
   */
  public static void goOffline(int days) {
    try {
      JRebelIntegration.getInstance().getLicensing().goOffline(days);
    } catch (Licensing.ActivationException e) {
      alert(JRebelIntegration.getInstance().getLicensing().extractMessage(e));
    }
  }

  /**
   * Returns the given arguments unchanged unless passing proxy settings is turned on and a
   * non-blank license server URL is set. Example: ("-a") with the IDE proxy on host h, port 8080,
   * becomes "-a", "-DproxySet=true", "-Dhttp.proxyHost=h", "-Dhttp.proxyPort=8080", and then the
   * two https entries.
   */
  public static String[] proxyArgs(String... rebelArgs) {
    final JRebelConfiguration conf = JRebelConfiguration.getDefault();
    if (!conf.passProxySettings().getValueOrDefault() || conf.licenseServerUrl().getValueOrDefault() == null)
      return rebelArgs;
    // A copy is needed because Arrays.asList returns a fixed-size list that cannot take the proxy
    // entries.
    LinkedList<String> args = new LinkedList<String>(Arrays.asList(rebelArgs));
    if (!conf.licenseServerUrl().getValueOrDefault().trim().isEmpty()) {
      try {
        args.addAll(getProxySettings());
        return args.toArray(new String[args.size()]);
      } catch (IllegalStateException e) {
      } catch (Exception e) {
        PopupManager.getInstance().create().setText(e.getMessage()).execute();
        log.error(e);
      }
    }
    return rebelArgs;
  }

  /**
   * Any failure while reading the platform proxy settings, errors included, is logged and becomes
   * an empty list, so callers add no proxy arguments rather than fail.
   */
  public static List<String> getProxySettings() {
    try {
      return getProxyCmdLineProperties();
    } catch (Throwable t) {
      log.log("Proxy settings could not be asked from platform");
      return Collections.emptyList();
    }
  }

  /**
   * Returns proxy setting list as command line arguments.
   *
   * @return list of proxy CMD line properties.
   */
  public static List<String> getProxyCmdLineProperties() {
    List<String> proxy = new ArrayList<String>();
    final HttpConfigurable httpConfigurable = HttpConfigurable.getInstance();
    // With the IDE's HTTP proxy switched off the list stays empty; the same host and port serve
    // both http and https.
    if (httpConfigurable.USE_HTTP_PROXY) {
      proxy.add("-DproxySet=true");

      proxy.add("-Dhttp.proxyHost=" + httpConfigurable.PROXY_HOST);
      proxy.add("-Dhttp.proxyPort=" + httpConfigurable.PROXY_PORT);

      proxy.add("-Dhttps.proxyHost=" + httpConfigurable.PROXY_HOST);
      proxy.add("-Dhttps.proxyPort=" + httpConfigurable.PROXY_PORT);

      // Credentials are added only when the IDE keeps the proxy password and a login is set, so
      // the username and password entries appear together or not at all.
      if (httpConfigurable.KEEP_PROXY_PASSWORD && StringUtil.isNotEmpty(httpConfigurable.PROXY_LOGIN)) {
        proxy.add("-Dproxy.authentication.username=" + httpConfigurable.PROXY_LOGIN);
        proxy.add("-Dproxy.authentication.password=" + httpConfigurable.getPlainProxyPassword());
      }
    }
    return proxy;
  }

  private static void alert(String message) {
    // The label view is replaced below by a wrapping text area; the 500 by 600 preferred size
    // keeps a long message scrolling inside the dialog instead of enlarging it.
    JScrollPane scroll = new JScrollPane(new JLabel(message));
    scroll.setPreferredSize(new Dimension(500, 600));
    JTextArea area = new JTextArea(message);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setMargin(new Insets(5, 5, 5, 5));
    scroll.getViewport().setView(area);
    JOptionPane.showMessageDialog(null, scroll, "JRebel license server", JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Action for JButton that activates online mode
   */
  public static ActionListener createGoOnlineAction(final JButton component) {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The caption is saved before it is replaced, so the button gets its original text back
        // when the work is done.
        final String text = component.getText();
        component.setEnabled(false);
        component.setText("Please wait...");
        executor.execute(new Runnable() {
          public void run() {
            goOnline();
            // Also runs after an activation failure, because goOnline catches that failure itself.
            enableButton(component, true, text);
            JRebelSettingsComponent.getInstance().refresh();
          }
        });
      }
    };
  }

  /**
   * Action for JButton that activates offline mode from JSlider
   */
  public static ActionListener createGoOfflineAction(final JButton component, final JSlider slider) {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        final String text = component.getText();
        component.setEnabled(false);
        component.setText("Please wait...");
        executor.execute(new Runnable() {
          public void run() {
            // The slider value is used directly as the lease length in days.
            goOffline(slider.getValue());
            enableButton(component, true, text);
            JRebelSettingsComponent.getInstance().refresh();
          }
        });
      }
    };
  }

  private static void enableButton(final JButton button, final boolean state, final String text) {
    // Button changes are posted to the Swing event thread because the actions call this from the
    // executor thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        button.setEnabled(state);
        button.setText(text);
      }
    });
  }

  public static void enableProxy(){
    log.debug("Proxy enabled.");
    for (String str: getProxySettings()){
      // The property is the argument without "-D". A limit of 2 keeps values that contain '='
      // whole: "-Dproxy.authentication.password=a=b" splits into the name and "a=b".
      String[] spl = str.substring("-D".length()).split("=", 2);
      // never write the proxy password to the log
      log.debug(spl[0] + " " + (spl[0].contains("password") ? "****" : spl[1]));
      System.setProperty(spl[0], spl[1]);
    }
  }

  public static void disableProxy(){
    log.debug("Proxy disabled.");
    // Clears every key whether or not enableProxy set it; clearing a property that is not set
    // changes nothing.
    for (String k : keys) {
       System.clearProperty(k);
    }
  }

}
