// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ide;

import java.awt.Desktop;
import java.net.URI;

public class BrowserUtil {

  /** Opens the URL in the desktop's browser; where there is none, prints it. */
  public static void launchBrowser(String url) {
    try {
      Desktop.getDesktop().browse(new URI(url));
    } catch (Exception e) {
      System.out.println("Open in a browser: " + url);
    }
  }
}
