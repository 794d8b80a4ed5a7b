/*
 * Builds the banner for a license from the first kind of license server. A valid license prints
 * the server's host and port, plus the organization when one is present. An invalid license prints
 * only its error text.
 */
package com.talnolio.javarebel.licensing.banner;

import com.talnolio.javarebel.licensing.info.LicServer1LicenseInfo;

public class LicServer1BannerBuilder extends BannerBuilder {

  private final LicServer1LicenseInfo licenseInfo;

  LicServer1BannerBuilder(LicServer1LicenseInfo licenseInfo) {
    this.licenseInfo = licenseInfo;
  }

  @Override
  protected void buildBanner() {
    if (licenseInfo.isValid()) {
      // The address is formed as "host:port", for example "lic.local:8080".
      String serverUrl = licenseInfo.getServerHost() + ":" + licenseInfo.getServerPort();
      echo();
      echo(" License acquired through license server");
      echo(" at address " + serverUrl + ".");
      if (licenseInfo.getOrganization() != null) {
        echo();
        echo(" Product licensed to " + licenseInfo.getOrganization() + ".");
      }
    } else {
      printError(licenseInfo);
    }
  }

}
