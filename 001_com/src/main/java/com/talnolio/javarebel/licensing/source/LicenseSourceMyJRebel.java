/*
 * Gets a license from a subscription token service. It returns null only when no authentication
 * token is available. Once a token is available, any failure to get a valid subscription throws,
 * which stops the search in JRebelLicenseSource. A LicensingException is rethrown unchanged, and
 * any other exception is logged and wrapped in a generic LicensingException.
 */
package com.talnolio.javarebel.licensing.source;

import com.talnolio.javarebel.licensing.GUIDManager;
import com.talnolio.javarebel.licensing.LicensingException;
import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.javarebel.licensing.info.LicenseInfoBuilder;
import com.talnolio.javarebel.licensing.myjrebel.SubscriptionTokenEnvelop;
import com.talnolio.javarebel.licensing.myjrebel.SubscriptionTokenService;
import com.talnolio.javarebel.licensing.myjrebel.SubscriptionTokenServiceImpl;
import com.talnolio.javarebel.preferences.PreferencesProcessor;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class LicenseSourceMyJRebel implements LicenseSource {

  private static final Logger log = LoggerFactory.getLogger("Licensing");

  private SubscriptionTokenService subscriptionTokenService = new SubscriptionTokenServiceImpl();

  public LicenseInfo findLicenseInfo() throws LicensingException {
    log.info("Trying myJRebel licensing ..");
    try {
      if (!isPossiblyAvailable())
        return null;
      return setupWithSubscriptionToken();
    } catch (LicensingException e) {
      throw e;
    } catch (Exception e) {
      log.error(e);
      throw new LicensingException("UNEXPECTED ERROR INITIALIZING MYJREBEL LICENSING!");
    }
  }

  public boolean isPossiblyAvailable() {
    // The preferences and GUID setup run before the token check, mirroring the license server
    // source.
    PreferencesProcessor.initializeProcessor();
    GUIDManager.initGUID();
    return subscriptionTokenService.isAuthenticationTokenAvailable();
  }

  private LicenseInfo setupWithSubscriptionToken() throws LicensingException {
    SubscriptionTokenEnvelop token = subscriptionTokenService.acquireSubscriptionToken();
    // A missing token and a token that is present but not currently valid fail with different
    // messages.
    if (token != null && token.isTokenCurrentlyValid()) {
      return setupLicenseInfo(token);
    } else if (token == null) {
      throw new LicensingException("FAILED TO GET INFO ABOUT YOUR MYJREBEL SUBSCRIPTIONS FROM my.jrebel.com!");
    } else {
      throw new LicensingException("FAILED TO INITIALIZE MYJREBEL LICENSING!");
    }
  }

  private LicenseInfo setupLicenseInfo(SubscriptionTokenEnvelop token) {
    return LicenseInfoBuilder.buildFromMyJRebel(token);
  }

  /**
   * Replaces the service for every later call on this instance.
   */
  public void __injectMockSubscriptionTokenService(SubscriptionTokenService subscriptionTokenService) {
    this.subscriptionTokenService = subscriptionTokenService;
  }

}
