/*
 * Writes the product banner to the log or to standard output, framed by delimiter lines.
 * `printConsoleBanner` resolves a builder, prints the header, the license lines, optional plugin
 * information and the footer, in that order. Static fields set beforehand through the setters
 * shape every later banner: query mode, the `Additions` hooks and a pending server message. `echo`
 * splits text on newlines and sends each line to one place, chosen by query mode, and in unit-test
 * mode it also copies the line into a buffer.
 */
package com.talnolio.javarebel.licensing.banner;

import com.talnolio.bundled.edu.emory.mathcs.backport.java.util.Arrays;
import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.licensing.info.LicenseInfo;

import java.util.Date;
import java.util.List;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class ConsoleBanner {

  private static final Logger log = LoggerFactory.getLogger("Banner");
  private static final String BANNER_DELIMITER = "#############################################################";

  /**
   * When true, `echo` prints to standard output and logs through `info`. When false, it uses
   * `infoEcho`.
   */
  private static boolean queryMode = false;

  /**
   * A hook for extra banner content. The default does nothing, and `setAdditions` replaces it for
   * every later banner.
   */
  private static Additions additions = new Additions();

  /**
   * If this is not null when the footer prints, it appears above the closing delimiter.
   */
  private static String messageToUser;

  public static boolean __unitTestMode = false;
  /**
   * Filled only when `__unitTestMode` is set and query mode is off. Each echoed line is appended
   * with a trailing newline.
   */
  private static StringBuffer __bannerBuilder = new StringBuffer();

  public static void setQueryMode(boolean qm) {
    queryMode = qm;
  }

  public static void setAdditions(Additions additions) {
    ConsoleBanner.additions = additions;
  }

  public static void setMessageToUser(String message) {
    messageToUser = message;
  }

  /**
   * The builder is resolved before anything is printed, so an illegal licensing state throws
   * before the date or the header is logged.
   */
  public static void printConsoleBanner(LicenseInfo licenseInfo, boolean showBannerAndPlugins, boolean showCopyright) {
    BannerBuilder bb = BannerBuilder.get(licenseInfo);
    printBannerTop(showBannerAndPlugins, showCopyright);
    echo(bb.build());
    if (showBannerAndPlugins) {
      additions.printPluginInformation();
    }
    printBannerBottom(showBannerAndPlugins);
  }

  /**
   * Prints only the header and footer, with no license lines and no plugin information.
   */
  public static void printLiverebelBanner() {
    printBannerTop(true, true);
    printBannerBottom(true);
  }

  private static void printBannerTop(boolean showBannerAndPlugins, boolean showCopyright) {
    logCurrentDate();

    String buildTimestamp = LicensingConfiguration.getBuildTimestamp();
    if ( showBannerAndPlugins ) {
      echo();
      echo(BANNER_DELIMITER);
      echo();
    } else {
      log.info("");
      log.info(BANNER_DELIMITER);
      log.info("");
    }

    echo(" " +  LicensingConfiguration.getRebelName() + " " + LicensingConfiguration.getRebelVersion() +
       " (" + buildTimestamp + ")");
    if (showCopyright) {
      echo(" (c) Copyright Example Vendor Ltd, Example City.");
    }
    additions.printStatistics();
  }

  /**
   * The server message is printed before the closing delimiter, so it stays inside the frame.
   */
  private static void printBannerBottom(boolean showBannerAndPlugins) {
    printMessageFromServer();
    if ( showBannerAndPlugins ) {
      echo();
      echo(BANNER_DELIMITER);
      echo();
    } else {
      log.info("");
      log.info(BANNER_DELIMITER);
      log.info("");
    }
  }

  private static void printMessageFromServer() {
    if (messageToUser != null) {
      echo();
      echo(messageToUser);
    }
  }

  private static void logCurrentDate() {
    Date currentDate = new Date();
    log.info("Now: {}", currentDate);
  }

  /**
   * Prints nothing for a null message. A message containing newlines is split into separate lines
   * by `echo`.
   */
  public static void showServerMessage(String serverMsg) {
    if (serverMsg != null) {
      echo(BANNER_DELIMITER);
      echo("");
      echo("                    JREBEL UPDATE");
      echo(serverMsg);
      echo("");
      echo(BANNER_DELIMITER);
    }
  }  

  public static void echo() {
    echo("");
  }

  /**
   * `split` drops trailing empty strings, so " at:\n" gives one element and the text is echoed
   * unchanged, newline included. "a\nb" gives two elements, and each is echoed on its own. An
   * empty string gives a single empty element and prints a blank line.
   */
  public static void echo(String message) {
    String[] messages = message.split("\n");
    if (messages.length > 1) {
      echo(Arrays.asList(messages));
      return;
    }

    if (queryMode) {
      System.out.println(message);
      log.info(message);
    } else {
      log.infoEcho(message);
      if (__unitTestMode && __bannerBuilder != null) {
        __bannerBuilder.append(message + "\n");
      }
    }
  }

  public static void echo(List<String> messages) {
    for (String s : messages) {
      echo(s);
    }
  }

  public static class Additions {
    public void printPluginInformation() {
      // default impl is empty
    }

    public void printStatistics() {
      // default impl is empty
    }
  }


}
