/*
 * Holds the application-wide JRebel client, built from the embedded JRebel jar when the IDE
 * initialises the component and rebuilt on each later refresh call. Each refresh also copies the
 * JRebel configuration's proxy choice into the license-server settings. Callers reach the single
 * registered instance through getInstance and ask it for licensing data or the client itself.
 */
package com.talnolio.javarebel.idea.plugin.activation;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.talnolio.javarebel.idea.plugin.EmbeddedJRebelPath;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.settings.LicenseServerUtils;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;
import org.zeroturnaround.jrebel.client.licensing.JRebelLicensing;

public class JRebelIntegration implements ApplicationComponent {

  Log log = LoggerManager.getInstance().getLogger("Intellij UI");
  private JRebel jRebel;

  public static JRebelIntegration getInstance() {
    return ApplicationManager.getApplication().getComponent(JRebelIntegration.class);
  }

  public void initComponent() {
    refresh();
  }

  public void refresh() {
    try {
      // If construction throws, the previous client is kept and the error is only logged; if the
      // proxy step throws, the new client is already stored.
      jRebel = new JRebelIntellij(new File(EmbeddedJRebelPath.getRebelPath()));
      refreshIdeProxyState();
    } catch (Exception e) {
      log.error(e);
    }
  }

  private void refreshIdeProxyState() {
    // The configured value, or its default when unset, decides which way the license-server proxy
    // is switched.
    if(JRebelConfiguration.getDefault().passProxySettings().getValueOrDefault()) {
      LicenseServerUtils.enableProxy();
    }
    else {
      LicenseServerUtils.disableProxy();
    }
  }

  /**
   * Needs a successful refresh first; after disposeComponent the client is null.
   */
  public JRebelLicensing getLicensing () {
    return jRebel.getLicensing(JRebelConfiguration.getDefault());
  }

  public JRebel getJRebel() {
    return jRebel;
  }

  public void disposeComponent() {    
    this.jRebel = null;
  }

  @NotNull
  public String getComponentName() {
    return JRebelIntegration.class.getSimpleName();
  }

}
