/*
 * Detects a TCat agent under the Tomcat home: first as an unpacked webapps/agent directory holding
 * the servlet class, then inside webapps/agent.war.
 */
package com.talnolio.javarebel.util;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class TcatUtil {

  private static final Logger log = LoggerFactory.getLogger("Util");
  
  private static final String TCAT_SERVLET_PATH_IN_WAR  = "WEB-INF/classes/com/mulesoft/tcat/monitoring/tomcat/TcatServlet.class";
  
  /**
   * Any Throwable from detection, including an unreadable WAR, is logged and reported as not
   * detected.
   */
  public static boolean detectTCatAgent() {

    boolean result = false;

    try {

      result = detectTCatAgentInternal();

    } catch (Throwable t) {

      log.log("Could not detect TCat");
      log.error(t);

    }

    return result;

  }

  private static boolean detectTCatAgentInternal() throws IOException {

    String home = System.getProperty("catalina.home");

    // Without catalina.home set there is no Tomcat home to search, so detection ends silently.
    if (home == null) {

      return false;

    }

    File webApps = new File(home, "webapps");

    if (!webApps.isDirectory()) {

      log.log("TCat not detected: 'webapps' not found under '" + home + "'");

      return false;

    }

    File agentDir = new File(webApps, "agent");

    // The WAR entry path uses '/', so it is converted to the platform separator for the unpacked
    // directory.
    File tcatServlet = new File(agentDir, TCAT_SERVLET_PATH_IN_WAR.replace('/', File.separatorChar));

    if (tcatServlet.isFile()) {

      log.log("TCat detected: Agent found at '" + agentDir + "'");

      return true;

    }

    File agentWar = new File(webApps, "agent.war");

    if (!agentWar.isFile()) {

      return false;

    }

    // Zip entry names use '/', so the constant is looked up unchanged.
    if (containsZipEntry(agentWar, TCAT_SERVLET_PATH_IN_WAR)) {

      log.log("TCat detected: Agent found at '" + agentWar + "'");

      return true;

    }

    log.log("TCat not detected: Entry '" + TCAT_SERVLET_PATH_IN_WAR + "' not found in '" + agentWar + "'");

    return false;

  }

  /**
   * Closing errors are logged and swallowed; an error opening the archive propagates to
   * detectTCatAgent.
   */
  private static boolean containsZipEntry(File file, String entry) throws IOException {

    ZipFile zip = null;

    try {

      zip = new ZipFile(file);

      return zip.getEntry(entry) != null;

    } finally {

      try {

        if (zip != null) {

          zip.close();

        }

      } catch (Throwable t) {

        log.error(t);

      }

    }

  }
  
}
