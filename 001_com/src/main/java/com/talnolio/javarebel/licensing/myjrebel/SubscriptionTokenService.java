/*
 * Checks for an authentication token and obtains a subscription token.
 */
package com.talnolio.javarebel.licensing.myjrebel;

public interface SubscriptionTokenService {

    boolean isAuthenticationTokenAvailable();

    SubscriptionTokenEnvelop acquireSubscriptionToken();

}
