/*
 * Prints the license server warnings through the Licensing-LS1 logger, each wrapped in banner
 * lines. Most messages have a plain warn form and a warnEcho form, and the echoed form usually
 * adds blank lines around the banners. Each logOrEcho method picks one of the two by its echo
 * flag, so LicenseServerClient can choose per call between logging and echoing.
 */
package com.talnolio.javarebel.licensing.licserver;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class LicenseServerLogMessages {
  private static final Logger log = LoggerFactory.getLogger("Licensing-LS1");

  /**
   * Banner printed before and after each message.
   */
  private static final String MSG_WARNING_WARNING = "WARNING! WARNING! WARNING! WARNING! WARNING!";
      
  protected static void logOrEchoGrace(boolean echo) {
    if (echo) {
      usingGraceSeatsEcho();
    } else {
      usingGraceSeats();
    }  
  }
  
  
  protected static void usingGraceSeats() {
    log.warn(MSG_WARNING_WARNING);
    log.warn("All available seats have been taken, currently using grace seats");
    log.warn(MSG_WARNING_WARNING);
  }
  /**
   * The echoed grace message adds a line saying the product keeps working, which the plain form
   * leaves out.
   */
  protected static void usingGraceSeatsEcho() {
    log.warnEcho("");
    log.warnEcho(MSG_WARNING_WARNING);
    log.warnEcho("All available seats have been taken, currently using grace seats");
    log.warnEcho("JRebel will continue to work, but to avoid usage interruption, please acquire more JRebel licenses");
    log.warnEcho(MSG_WARNING_WARNING);
    log.warnEcho("");
  }
  
  protected static void logOrEchoNotEnoughSeats(boolean echo) {
    if (echo) {
      notEnoughSeatsLocalServerEcho();
    } else {
      notEnoughSeatsLocalServer();
    }  
  }


  protected static void notEnoughSeatsLocalServer() {
    log.warn(MSG_WARNING_WARNING);
    log.warn("All available seats are taken.");
    log.warn("Please contact your system administrator to acquire more licenses");
    log.warn(MSG_WARNING_WARNING);
  }
  /**
   * Only the echoed form says reloading is disabled; checkAndUpdate passes echo true here and
   * returns false for this case.
   */
  protected static void notEnoughSeatsLocalServerEcho() {
    log.warnEcho("");
    log.warnEcho(MSG_WARNING_WARNING);
    log.warnEcho("All available seats are taken. Reloading disabled!");
    log.warnEcho("Please contact your system administrator to acquire more licenses");
    log.warnEcho(MSG_WARNING_WARNING);
    log.warnEcho("");
  }
  
  protected static void logOrEchoBadResponse(boolean echo) {
    if (echo) {
      badResponseEcho();
    } else {
      badResponse();
    }  
  }


  protected static void badResponse() {
    log.warn(MSG_WARNING_WARNING);
    log.warn("Received corrupted response from license server.");
    log.warn(MSG_WARNING_WARNING);
  }

  protected static void badResponseEcho() {
    log.warnEcho("");
    log.warnEcho(MSG_WARNING_WARNING);
    log.warnEcho("Received corrupted response from license server.");
    log.warnEcho(MSG_WARNING_WARNING);
    log.warnEcho("");
  }
  
  protected static void logOrEchoCannotConnect(boolean echo, String host, int port) {
    if (echo) {
      cannotConnectToServerEcho(host, port);
    } else {
      cannotConnectToServer(host, port);
    }  
  }
  

  /**
   * Shows the host and port as an https address, the same scheme, host and port that
   * LicenseServerClient requests.
   */
  protected static void cannotConnectToServer(String host, int port) {
    log.warn(MSG_WARNING_WARNING);
    log.warn("Cannot establish connection to the license server!");
    log.warn("Please make sure you can connect to https://" + host + ":" + port);
    log.warn(MSG_WARNING_WARNING);
  }
  protected static void cannotConnectToServerEcho(String host, int port) {
    log.warnEcho("");
    log.warnEcho(MSG_WARNING_WARNING);
    log.warnEcho("Cannot establish connection to the license server!");
    log.warnEcho("Please make sure you can connect to https://" + host + ":" + port);
    log.warnEcho(MSG_WARNING_WARNING);
    log.warnEcho("");
  }
  
  /**
   * Used for any status code other than the five known ones, including -1 from handleResponse.
   */
  protected static void logOrEchounknownErrorWhileConnecting(boolean echo) {
    if (echo) {
      unknownErrorWhileConnectingLocalServerEcho();
    } else {
      unknownErrorWhileConnectingLocalServer();
    }  
  }
  
  
  protected static void unknownErrorWhileConnectingLocalServerEcho() {
    log.warnEcho("");
    log.warnEcho(MSG_WARNING_WARNING);
    log.warnEcho("Cannot acquire license for an unknown reason");
    log.warnEcho("Please contact your system administrator");
    log.warnEcho(MSG_WARNING_WARNING);
    log.warnEcho("");
  }
  protected static void unknownErrorWhileConnectingLocalServer() {
    log.warn(MSG_WARNING_WARNING);
    log.warn("Cannot acquire license for an unknown reason");
    log.warn("Please contact your system administrator");
    log.warn(MSG_WARNING_WARNING);
  }


  /**
   * Reports a non-persistent token returned where an offline token was asked for; validMinutes is
   * that token's lifetime in minutes.
   */
  protected static void cannotAcquireOfflineToken(int validMinutes) {
    log.warn(MSG_WARNING_WARNING);
    log.warn("Could not acquire off-line license token. License server sent a short-lived token (valid for " + validMinutes + " minutes)");
    log.warn(MSG_WARNING_WARNING);
  }
  /**
   * Unlike most other echoed messages, this one has no blank lines around the banners.
   */
  protected static void cannotAcquireOfflineTokenEcho(int validMinutes) {
    log.warnEcho(MSG_WARNING_WARNING);
    log.warnEcho("Could not acquire off-line license token. License server sent a short-lived token (valid for " + validMinutes + " minutes)");
    log.warnEcho(MSG_WARNING_WARNING);
  }
  
  /**
   * Echoed by checkAndUpdate once every server has been tried without a definitive answer, which
   * includes an empty server list.
   */
  protected static void reloadingDisabledEcho() {
    log.warnEcho(MSG_WARNING_WARNING);
    log.warnEcho("Reloading disabled!");
    log.warnEcho(MSG_WARNING_WARNING);
  }
  
}
