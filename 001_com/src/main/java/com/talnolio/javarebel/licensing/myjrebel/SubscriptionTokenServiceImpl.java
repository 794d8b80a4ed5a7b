/*
 * Obtains a subscription token by first asking the myJRebel server through MyJRebelClient, then
 * saving or clearing the preferences copy depending on the reply. It then chooses between the
 * downloaded reply and the copy read back from preferences. The download needs an authentication
 * token in preferences, and returns null when none is set, when no response arrives or on any
 * exception.
 */
package com.talnolio.javarebel.licensing.myjrebel;

import com.talnolio.javarebel.preferences.PreferencesUtil;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class SubscriptionTokenServiceImpl implements SubscriptionTokenService {

    private static final Logger log = LoggerFactory.getLogger("Licensing-myJRebel");

    /**
     * Only checks that a token is present in preferences; its content is not examined.
     */
    public boolean isAuthenticationTokenAvailable() {
        byte[] authToken = PreferencesUtil.getAuthenticationToken();
        if (authToken == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns the downloaded reply only for invalid-authentication or no-active-product codes; in
     * every other case, success included, it returns what preferences hold, which may be null.
     */
    public SubscriptionTokenEnvelop acquireSubscriptionToken() {
        SubscriptionTokenEnvelop downloadedToken = downloadAndSaveSubscriptionToken();
        // Read after the download so it reflects what the download just saved or cleared.
        SubscriptionTokenEnvelop locallyStoredToken = SubscriptionTokenEnvelop.readFromJavaPreferences();

        if (downloadedToken == null) {
            log.infoEcho("Failed to download subscription token from myJRebel server. Trying to use a locally stored token ..");
            return locallyStoredToken;
        }
        if (downloadedToken.isStatusInvalidAuthenticationToken() || downloadedToken.isStatusNoActiveProduct()) {
            return downloadedToken;
        } else {
            return locallyStoredToken;
        }
    }

    /**
     * A success reply is saved only if its signature verifies. Invalid authentication, no active
     * product and installation-signature errors clear stored token data via
     * deleteSubscriptionTokenData. Any other code is returned without touching preferences.
     */
    public static SubscriptionTokenEnvelop downloadAndSaveSubscriptionToken() {
        try {
            byte[] authenticationToken = PreferencesUtil.getAuthenticationToken();
            if (log.isTraceEnabled()) {
                log.trace("Authentication token is set: " + (authenticationToken != null));
            }
            if (authenticationToken != null) {
                // (a) insert authentication token in data sent to server and get subscription token response
                SubscriptionTokenEnvelop newSubscriptionToken = MyJRebelClient.retrieveSubscriptionToken(authenticationToken);
                if (newSubscriptionToken != null) {
                    if (newSubscriptionToken.isStatusSuccess()) {
                        // We received a valid answer to our GET SubscriptionToken query ..
                        if (!newSubscriptionToken.validateSignature()) {
                            // (a) A signature validation problem - serious problem
                            log.warn("Subscription token received; SERVER SIGNATURE VERIFICATION NOT PASSED!");
                            // Returned but not saved, so preferences keep whatever token they held
                            // before.
                            return newSubscriptionToken;
                        } else {
                            PreferencesUtil.saveSubscriptionToken(newSubscriptionToken);
                            log.info("Valid subscription token received: " + newSubscriptionToken);
                            return newSubscriptionToken;
                        }
                    }
                    // (b) Invalid authentication token.
                    else if (newSubscriptionToken.isStatusInvalidAuthenticationToken()) {
                        log.warnEcho("myJRebel server responded, but it seems that your authentication token is not valid! Please try re-activating JRebel!");
                        PreferencesUtil.deleteSubscriptionTokenData();
                        return newSubscriptionToken;
                    }
                    // (c) Valid authentication token but can't prove active subscription to myjrebel
                    else if (newSubscriptionToken.isStatusNoActiveProduct()) {
                        log.warnEcho("myJRebel server responded, but it seems that you don't have an active product subscription!");
                        PreferencesUtil.deleteSubscriptionTokenData();
                        return newSubscriptionToken;
                    }
                    // (d) Installation signature verification fail
                    else if (newSubscriptionToken.isStatusInstallationSignatureError()) {
                        log.warnEcho("myJRebel server responded, but your installation information didn't pass signature verification!");
                        PreferencesUtil.deleteSubscriptionTokenData();
                        return newSubscriptionToken;
                    }
                    // (e) something else went wrong
                    else {
                        log.warnEcho("myJRebel server didn't respond or something else went very wrong!");
                        return newSubscriptionToken;
                    }
                } else {
                    // No response was acquired from the server
                    log.info("Acquiring a response from myJRebel server failed!");
                }
            } else {
                log.warnEcho("Cannot retrieve subscription token - you have not set your authentication token! Are you a myJRebel user and have you activated your JRebel?");
            }
        } catch (Exception e) {
            // Any exception, e.g. from the client call or from saving, is reported as no response.
            return null;
        }
        // Reached when no authentication token is set or the client returned null.
        return null;
    }
}
