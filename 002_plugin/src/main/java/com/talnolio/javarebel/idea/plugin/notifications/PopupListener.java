package com.talnolio.javarebel.idea.plugin.notifications;

import com.intellij.ide.BrowserUtil;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens a link clicked in a popup in the browser.
 */
public class PopupListener implements HyperlinkListener {

  public void hyperlinkUpdate(HyperlinkEvent e) {
    // Only a click opens the link. Entered and exited events are ignored.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      BrowserUtil.launchBrowser(e.getURL().toString());
    }
  }
}
