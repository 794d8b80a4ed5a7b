/*
 * Builds the banner shown when no license source applies and the license is not valid. It prints
 * the error text if there is one, otherwise a generic no-license line, and then always the same
 * instruction lines for getting an evaluation license.
 */
package com.talnolio.javarebel.licensing.banner;

import com.talnolio.javarebel.licensing.info.LicenseInfo;

public class UnlicensedBannerBuilder extends BannerBuilder {

  private final LicenseInfo licenseInfo;

  UnlicensedBannerBuilder(LicenseInfo licenseInfo) {
    this.licenseInfo = licenseInfo;
  }

  @Override
  protected void buildBanner() {
    printBanner();
  }

  private void printBanner() {
    // A license with an error shows that error in place of the generic line. The instruction block
    // that follows prints in both cases.
    if (licenseInfo.hasError()) {
      printError(licenseInfo);
    } else {
      echo();
      echo(" YOU DON NOT HAVE A VALID JREBEL LICENSE!");
    }
    echo("                                                          ");
    echo(" Please run JRebel Configuration Wizard to apply for      ");
    echo(" evaluation license.                                      ");
    echo("                                                          ");
    echo(" If you think you should not see this message contact     ");
    echo(" support@vendor.example or check that you have your   ");
    echo(" license file in the same directory as the JAR file.      ");
  }

}
