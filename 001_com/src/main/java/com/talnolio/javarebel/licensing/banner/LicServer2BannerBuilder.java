/*
 * Builds the banner for a license from the second kind of license server. The address comes from
 * the shared client instance, not from the license. Validity is not checked here, and separate
 * notices are appended when the lease came from a failover server or the license is offline.
 */
package com.talnolio.javarebel.licensing.banner;

import com.talnolio.javarebel.licensing.info.LicServer2LicenseInfo;
import com.talnolio.javarebel.licensing.licserver2.LicenseServer2Client;

public class LicServer2BannerBuilder extends BannerBuilder {

  private final LicServer2LicenseInfo licenseInfo;

  LicServer2BannerBuilder(LicServer2LicenseInfo licenseInfo) {
    this.licenseInfo = licenseInfo;
  }

  @Override
  protected void buildBanner() {
    String serverUrl = LicenseServer2Client.getInstance().getServerRootUrlString();
    echo();
    echo(" License acquired through license server");
    echo(" at address " + serverUrl + ".");
    if (licenseInfo.getOrganization() != null) {
      echo();
      echo(" Product licensed to " + licenseInfo.getOrganization() + ".");
    }
    // The failover and offline notices are independent, so both can appear.
    if (licenseInfo.isAcquiredFromFailover()) {
      echo();
      echo(" Lease acquired from FAILOVER server!!");
      echo(" Use only as a temporary solution until your primary is back up.");
    }
    if (licenseInfo.isLS2OfflineLincese()) {
      echo();
      echo(" Running on offline licensing.");
    }
  }

}
