package com.talnolio.javarebel.idea.plugin.settings.listeners;

import com.intellij.ide.BrowserUtil;
import com.talnolio.javarebel.idea.plugin.settings.ActivationEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the page where a licence is applied for in the browser.
 */
public class RequestLicenseAction implements ActionListener {

  public void actionPerformed(ActionEvent e) {
    // The address comes from ActivationEditor's constant, so the page is changed in one place.
    BrowserUtil.launchBrowser(ActivationEditor.LICENSE_LINK);
  }
}
