/*
 * Builds the banner for a license issued by the subscription server, using the subscription token
 * held by the license info. A valid license prints the customer, any platform limits, which server
 * was used, the plan and two dates. An invalid one prints its error text and then one reason taken
 * from the token status.
 */
package com.talnolio.javarebel.licensing.banner;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.licensing.info.MyJRebelLicenseInfo;
import com.talnolio.javarebel.licensing.myjrebel.SubscriptionTokenEnvelop;
import com.talnolio.javarebel.licensing.util.DateUtil;

import java.util.Date;

public class MyJRebelBannerBuilder extends BannerBuilder {

  private final MyJRebelLicenseInfo licenseInfo;

  MyJRebelBannerBuilder(MyJRebelLicenseInfo licenseInfo) {
    this.licenseInfo = licenseInfo;
  }

  @Override
  protected void buildBanner() {
    printBanner(licenseInfo.getSubscriptionToken());
  }

  private void printBanner(SubscriptionTokenEnvelop token) {
    Date tokenEndDate = null;
    // The expiration timestamp is treated as epoch milliseconds. When it is null, the banner says
    // the token is valid forever.
    if (token.getExpirationTimestamp() != null) {
      tokenEndDate = new Date(token.getExpirationTimestamp());
    }
    if (licenseInfo.isValid()) {
      echo();
      echo(" This product is licensed to " + token.getCustomerFullName());
      printLicenseLimitations(licenseInfo);
      Date productSubscriptionEndDate = null;
      if (token.getProductEndTimestamp() != null) {
        productSubscriptionEndDate = new Date(token.getProductEndTimestamp());
      }

      // When the server address has been overridden in configuration, the host and port are
      // printed so the user can see which server was contacted.
      if (LicensingConfiguration.hasOverriddenMyJRebelAddress()) {
        echo();
        echo(" License acquired through myJRebel server (host " + LicensingConfiguration.myjrebelHostname() + "; port " + LicensingConfiguration.myjrebelPort() + ")");
        echo();
      } else {
        echo();
        echo(" License acquired through myJRebel server.");
        echo();
      }

      if (token.getProductDescription() != null) {
        echo(" You are subscribed for the plan \"" + token.getProductDescription() + "\",");
      }
      // A missing product end timestamp is shown as a lifetime subscription.
      if (productSubscriptionEndDate != null) {
        echo(" subscription ends on " + DateUtil.dateToString(productSubscriptionEndDate) + ",");
      } else {
        echo(" subscription is for lifetime.");
      }
      if (tokenEndDate != null) {
        echo(" next license check with the server is required by " + DateUtil.dateToString(tokenEndDate) + ".");
      } else {
        echo(" current subscription token is valid forever.");
      }

    } else {
      printError(licenseInfo);
      // The status checks form an else-if chain, so at most one reason prints. A successful status
      // whose signature fails validation is checked last. A status matching none of them adds
      // nothing after the error text.
      if (token.isStatusFailedToConnect()) {
        echo();
        echo(" Cannot connect to myJRebel server.");
      } else if (token.isStatusInvalidAuthenticationToken()) {
        if (LicensingConfiguration.hasOverriddenMyJRebelAddress()) {
          echo();
          echo(" Your authentication token was not recognized by myJRebel server (host " + LicensingConfiguration.myjrebelHostname() + "; port " + LicensingConfiguration.myjrebelPort() + ").");
        } else {
          echo();
          echo(" Your authentication token was not recognized by myJRebel server.");
        }
      } else if (token.isStatusLimitExceeded()) {
        echo();
        echo(" You have exceeded the limit of simultaneously valid subscription tokens issued to you.");
        echo(" Please contact support@vendor.example if you think this is a mistake.");
      } else if (token.isStatusNoActiveProduct()) {
        echo();
        echo(" Seems that you are not yet subscribed to any products at myJRebel");
        echo(" Visit http://my.vendor.example to subscribe!");
      } else if (token.isStatusSuccess() && !token.validateSignature()) {
        echo();
        echo(" Seems that your subscription token signature is invalid. Hacked?");
      }
    }
  }
}
