/*
 * Chooses a banner builder for the license's source and collects its lines into a list. `get`
 * checks the source flags in a fixed order, so a license reporting more than one source gets the
 * first match: license file, subscription server, license server 1, then license server 2. A
 * subclass fills the list by calling `echo` from `buildBanner`, and `build` runs that hook and
 * hands back the list. The shared helpers print platform limits and any error text in the same
 * format for every builder.
 */
package com.talnolio.javarebel.licensing.banner;

import com.talnolio.javarebel.licensing.info.JRebelLicenseInfo;
import com.talnolio.javarebel.licensing.info.LicServer1LicenseInfo;
import com.talnolio.javarebel.licensing.info.LicServer2LicenseInfo;
import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.javarebel.licensing.info.MyJRebelLicenseInfo;

import java.util.LinkedList;
import java.util.List;

public abstract class BannerBuilder {

  /**
   * Each cast assumes that the object's concrete type matches the source flag that passed, or a
   * ClassCastException follows. The unlicensed builder is used only when no source flag is set and
   * the license is not valid. A valid license with no known source throws IllegalStateException.
   */
  public static BannerBuilder get(LicenseInfo li) {
    if (li.isLicenseSourceLicenseFile())
      return new JRebelBannerBuilder((JRebelLicenseInfo) li);
    if (li.isLicenseSourceMyJRebel())
      return new MyJRebelBannerBuilder((MyJRebelLicenseInfo) li);
    if (li.isLicenseSourceLicenseServer1())
      return new LicServer1BannerBuilder((LicServer1LicenseInfo) li);
    if (li.isLicenseSourceLicenseServer2())
      return new LicServer2BannerBuilder((LicServer2LicenseInfo) li);
    if (!li.isValid())
      return new UnlicensedBannerBuilder(li);
    throw new IllegalStateException("Illegal licensing state!");
  }

  protected abstract void buildBanner();

  /**
   * The list is owned by this builder and filled only through `echo`.
   */
  private final List<String> lines = new LinkedList<String>();

  /**
   * Returns the builder's own list, not a copy. Each call runs `buildBanner` again and appends to
   * the same list.
   */
  public List<String> build() {
    buildBanner();
    return lines;
  }

  protected void echo() {
    echo("");
  }

  protected void echo(String s) {
    lines.add(s);
  }

  /**
   * The three platform checks are independent, so a license flagged for several platforms prints
   * one line for each.
   */
  protected void printLicenseLimitations(LicenseInfo licenseInfo) {
    if (licenseInfo.isPlatformScala()) {
      echo(" for use with Scala classes only ");
    }
    if (licenseInfo.isPlatformMyEclipse()) {
      echo(" for use with MyEclipse IDE only ");
    }
    if (licenseInfo.isPlatformVaadin()) {
      echo(" for use with Vaadin framework only ");
    }
  }

  /**
   * Prints nothing when the error is null. Otherwise it prints a blank separator and then the
   * error text, indented by one space.
   */
  protected void printError(LicenseInfo licenseInfo) {
    if (licenseInfo.getError() != null) {
      echo();
      echo(" " + licenseInfo.getError());
    }
  }

}
