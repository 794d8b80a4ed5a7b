/*
 * Builds the banner for a license loaded from a license file. The wording depends on whether the
 * license type is full, evaluation or anything else, which is treated as limited. Full and limited
 * banners print who the license belongs to, the seat count and any comment, then a warning when
 * expiry is 0 to 30 days away. Whether the licensee is a person or a company is reported once per
 * banner through the shared integration logger, and an evaluation banner prints a day countdown
 * followed by fixed instructions.
 */
package com.talnolio.javarebel.licensing.banner;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.internalsdk.InternalFactory;
import com.talnolio.javarebel.internalsdk.LicenseIntegration;
import com.talnolio.javarebel.licensing.info.JRebelLicenseInfo;
import com.talnolio.javarebel.licensing.util.CalendarUtil;
import com.talnolio.jrebel.apache.commons.lang.StringUtils;
import com.talnolio.jrebel.apache.commons.lang.time.FastDateFormat;

import java.util.Calendar;
import java.util.Locale;

public class JRebelBannerBuilder extends BannerBuilder {

  /**
   * Obtained once when the class loads and shared by all instances. It receives the "License:
   * personal" or "License: corporate" reporting line.
   */
  private final static LicenseIntegration licenseIntegration = InternalFactory.getInstance().getLicenseIntegration();

  private final JRebelLicenseInfo licenseInfo;

  JRebelBannerBuilder(JRebelLicenseInfo licenseInfo) {
    this.licenseInfo = licenseInfo;
  }

  @Override
  protected void buildBanner() {
    // Any error text is printed first, above the type-specific lines.
    printError(licenseInfo);
    if (licenseInfo.isLicenseTypeFull()) {
      printFullLicenseBanner();
    } else if (licenseInfo.isLicenseTypeEvaluation()) {
      printEvaluationLicenseBanner();
    } else {
      printLimitedLicenseBanner();
    }
  }

  private void printFullLicenseBanner() {
    String seats = licenseInfo.getSeats();
    String organization = licenseInfo.getOrganization();
    String userName = licenseInfo.getName();
    // With this fixed at false, the licensed-to line always names the organization and reports
    // "corporate". The seat line also never takes the personal-use branch.
    boolean personalLicense = false;
    printFullLicenseLicensedToInfo(personalLicense, userName, organization);
    printFullLicenseNumberOfSeats(seats, personalLicense);
    String comment = licenseInfo.getComment();
    // Only a non-empty comment is printed. Null and "" both print nothing.
    if (comment != null && !"".equals(comment)) {
      echo(" " + comment);
    }
    printExpirationWarning();
  }

  private void printLimitedLicenseBanner() {
    printLimitedLicenseLicensedToInfo();
    printLicenseLimitations();
    printLicenseSeats();
    String comment = licenseInfo.getComment();
    if (comment != null && !"".equals(comment)) {
      echo(" With the following restrictions: ");
      echo(" " + comment);
    }
    printExpirationWarning();
  }

  private void printEvaluationLicenseBanner() {
    // The day countdown is shown only for a valid evaluation license. The instructions that follow
    // always print.
    if (licenseInfo.isValid()) {
      Calendar now = Calendar.getInstance();
      Calendar validUntil = licenseInfo.getValidUntil();
      int days = CalendarUtil.getDifferenceInDays(validUntil, now);
      // Adds one to the day difference reported by CalendarUtil, so a difference of 0 prints "You
      // have 1 days".
      int daysLeft = days + 1;

      echo();
      echo(" You are running with an evaluation license.");
      echo(" You have " + daysLeft + " days until the license expires. ");
      echo();
      echo(" You will see this notification until you obtain a ");
      echo(" full license for your installation. ");
    }
    echo();
    echo(" Visit www.vendor.example for instructions on obtaining    ");
    echo(" a full license. If you wish to continue your evaluation  ");
    echo(" please e-mail to support@vendor.example.             ");
    echo("                                                          ");
    echo(" If you think you should not see this message contact     ");
    echo(" support@vendor.example or check that you have your   ");
    echo(" license file in the same directory as the JAR file.      ");
  }

  private void printFullLicenseLicensedToInfo(boolean personalLicense, String userName, String organization) {
    echo();
    if (personalLicense && StringUtils.isNotEmpty(userName)) {
      if (StringUtils.isNotEmpty(organization)) {
        echo(" This product is licensed to " + userName + " (" + organization + ") ");
      } else {
        echo(" This product is licensed to " + userName);
      }
      licenseIntegration.logReporting("License: personal");
    } else {
      licenseIntegration.logReporting("License: corporate");
      echo(" This product is licensed to " + organization);
    }
  }

  private void printFullLicenseNumberOfSeats(String seats, boolean personalLicense) {
    // The "Unlimited" match ignores case and is safe for null seats. "license server managed" is
    // matched after trimming. Any other value must parse as an int: "25" prints "for up to 25
    // developer seats", while a value such as "five" or " 25" fails to parse and prints no seat
    // line.
    if ("Unlimited".equalsIgnoreCase(seats)) {
      echo(" for unlimited number of developer seats on site.");
    } else if (seats != null && !personalLicense) {
      if ("license server managed".equalsIgnoreCase(seats.trim())) {
        echo(" and number of seats is being managed by license server. ");
      } else {
        try {
          echo(" for up to " + Integer.parseInt(seats) + " developer seats on site. ");
        } catch (NumberFormatException _ignore) {
        }
      }
    } else if (personalLicense) {
      echo(" for personal use only. ");
    }
  }

  private void printExpirationWarning() {
    Calendar validUntil = licenseInfo.getValidUntil();
    if (validUntil != null) {
      Calendar now = Calendar.getInstance();
      long delta = CalendarUtil.getDifferenceInMillis(validUntil, now);
      // The warning requires a non-negative millisecond difference and a day difference under 31,
      // which means 0 to 30 days. A null `validUntil` prints no warning.
      if (delta >= 0) {
        int deltaInDays = CalendarUtil.getDifferenceInDays(validUntil, now);
        if (deltaInDays < 31) {
          echo("");
          echo("*************************************************************");
          echo("         Your license is about to EXPIRE!");
          echo("*************************************************************");
          echo("");
          echo(" This license will expire in " + deltaInDays + " days and " + LicensingConfiguration.getRebelName() + " will");
          // `echo` prints this text with its trailing newline as a single line, because `split`
          // drops the empty piece after it.
          echo(" stop working after that. Renew your license at:\n");

          // The renewal target is specific to the order when an order id exists, and a general
          // sales address otherwise.
          if (licenseInfo.getOrderId() != null) {
            echo("    http://vendor.example/order/" + licenseInfo.getOrderId() + "/renew");
          } else {
            echo("    http://sales.vendor.example");
          }
        }
      }
    }
  }

  private void printLimitedLicenseLicensedToInfo() {
    Calendar validUntil = licenseInfo.getValidUntil();
    String seats = licenseInfo.getSeats();
    String name = licenseInfo.getName();
    String organization = licenseInfo.getOrganization();

    // A license counts as personal only when seats is exactly "1" and a non-empty name is present.
    // In that case the organization is added in parentheses only when it is non-empty. Every other
    // case names the organization and reports "corporate".
    boolean personalLicense = "1".equals(seats);
    StringBuffer message1 = new StringBuffer(" This product is licensed to ");
    if (personalLicense && (name != null) && !"".equals(name)) {
      message1.append(name);
      if (organization != null && !"".equals(organization)) {
        message1.append(" (");
        message1.append(organization);
        message1.append(") ");
      }
      licenseIntegration.logReporting("License: personal");
    } else {
      licenseIntegration.logReporting("License: corporate");
      message1.append(organization);
    }

    echo();
    echo(message1.toString());
    if (validUntil != null) {
      // The expiry date is formatted in the English long date style. No line is printed when
      // `validUntil` is null.
      echo(" until " + FastDateFormat.getDateInstance(FastDateFormat.LONG, Locale.ENGLISH).format(validUntil));
    }
  }

  private void printLicenseLimitations() {
    printLicenseLimitations(licenseInfo);
  }

  /**
   * Follows the same rules as the full-license seat line, except that "1" is skipped because the
   * personal licensed-to line already covers that case.
   */
  private void printLicenseSeats() {
    String seats = licenseInfo.getSeats();
    if ("Unlimited".equalsIgnoreCase(seats)) {
      echo(" for unlimited number of developer seats on site.");
    } else if (seats != null && !"1".equals(seats)) {
      if ("license server managed".equalsIgnoreCase(seats.trim())) {
        echo(" and number of seats is being managed by license server. ");
      } else {
        try {
          echo(" for up to " + Integer.parseInt(seats) + " developer seats on site. ");
        } catch (NumberFormatException _ignore) {
        }
      }
    }
  }

}
