/*
 * Receives analytics events POSTed by the toolbar and forwards them to the bundled Analytics
 * client, keyed by the license's uid. The first time a toolbar session id is seen, it also sends
 * an identify call with licensee traits. doHandle is synchronized on the instance and track on the
 * class, and track reads the static sessions list. Setting the system property
 * rebel.toolbar.disableAnalytics to "true" makes track return without sending.
 */
package org.zeroturnaround.jrebel.toolbar.components;

import com.talnolio.javarebel.licensing.Licensing;
import com.talnolio.javarebel.licensing.info.JRebelLicenseInfo;
import com.talnolio.javarebel.licensing.info.LicServer2LicenseInfo;
import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.javarebel.licensing.info.MyJRebelLicenseInfo;
import com.talnolio.jrebel.segmentio.Analytics;
import com.talnolio.jrebel.segmentio.models.EventProperties;
import com.talnolio.jrebel.segmentio.models.Traits;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class TrackingComponent extends ToolbarComponent {

  protected final static Logger logger = LoggerFactory.getLogger("Toolbar");

  /**
   * Read once, when the class loads; changing the property afterwards has no effect.
   */
  private static final boolean disabled = "true"
      .equals(System.getProperty("rebel.toolbar.disableAnalytics"));

  /**
   * Holds the session ids that have already been identified; entries are only ever added.
   */
  private static final List<String> sessions = new ArrayList<String>();

  static {
    if (disabled) {
      logger.log("DevToolbar analytics is disabled");
    }

    // The client is initialized even when analytics is disabled; the disabled flag is checked only
    // in track.
    Analytics.initialize("YOUR_ANALYTICS_WRITE_KEY");
  }

  @Override
  protected synchronized void doHandle(HttpServletRequest req, HttpServletResponse resp,
      String[] params) {
    logger.log("Incoming track");
    // Methods other than POST get 405 and nothing is tracked.
    if (req.getMethod().equals("POST")) {
      logger.log("It's a post request,start processing");

      String sessionId = getCookieValue(req, "__jrDevToolbarSessionId");
      String pageId = req.getParameter("pageId");
      String requestId = req.getParameter("requestId");
      String event = req.getParameter("event");

      logger.log("Param values extracted");

      Map<String, Object> props = new HashMap<String, Object>();
      // Every parameter except "event" is copied into the properties. "duration" is parsed to an
      // int, so duration=1500 becomes Integer 1500. A non-numeric duration throws
      // NumberFormatException here, outside the try below.
      Enumeration<String> en = req.getParameterNames();
      while (en.hasMoreElements()) {
        String name = en.nextElement();
        if ("event".equals(name)) {
          continue;
        }
        String value = req.getParameter(name);
        if ("duration".equals(name)) {
          int val = Integer.valueOf(value);
          props.put(name, val);
        } else {
          props.put(name, value);
        }
      }

      logger.log("Sending analytics info!");
      // Any failure while tracking is logged, and the client still gets 200.
      try {
        track(sessionId, pageId, requestId, event, props);
      } catch (Exception e) {
        logger.error(e);
      }
      logger.log("Setting status to 200");
      resp.setStatus(200);
    } else {
      resp.setStatus(405);
    }
  }

  /**
   * Returns null while licensing is still initializing.
   */
  private static LicenseInfo getLicenseInfo() {
    if (Licensing.isLicensingInitializing()) {
      return null;
    }

    return Licensing.getLicenseInfo();
  }

  /**
   * Picks a display name by license type: the personal name, the license-server organization, or
   * the subscription's customer full name. Any other type, or null, gives "unknown".
   */
  private static String getLicenseeName(LicenseInfo lic) {

    if (lic == null) {
      return "unknown";
    }

    if (lic instanceof JRebelLicenseInfo) {
      return ((JRebelLicenseInfo) lic).getName();
    } else if (lic instanceof LicServer2LicenseInfo) {
      return ((LicServer2LicenseInfo) lic).getOrganization();
    } else if (lic instanceof MyJRebelLicenseInfo) {
      return ((MyJRebelLicenseInfo) lic).getSubscriptionToken().getCustomerFullName();
    }
    return "unknown";
  }

  /**
   * identify runs only for a non-null session id that is not yet in sessions. The event properties
   * start from the caller's map, and sessionId, pageId and requestId are then put over any entries
   * with the same keys.
   */
  public static synchronized void track( String sessionId, String pageId, String requestId, String event, Map<String, Object> properties) {
    if (disabled) {
      logger.log("Skipping sending analytics event " + event);
      return;
    }

    LicenseInfo license = getLicenseInfo();

    if (sessionId != null && !sessions.contains(sessionId)) {
      sessions.add(sessionId);
      logger.log("sending identify");
      identify(license);
    }

    String userId = license.getUid();

    EventProperties props = new EventProperties();
    if (properties != null) {
      props.putAll(properties);
    }
    // sessionId is put even when it is null; pageId and requestId are put only when present.
    props.put("sessionId", sessionId);
    if (pageId != null) {
      props.put("pageId", pageId);
    }
    if (requestId != null) {
      props.put("requestId", requestId);
    }

    logger.log(String.format("tracking analytics event %s for %s: %s", event, userId, props));

    Analytics.track(userId, event, props);
  }

  /**
   * Returns the value of the first cookie with the given name, or null when the request has no
   * cookies or none matches.
   */
  private String getCookieValue(HttpServletRequest req, String name) {
    Cookie[] cookies = req.getCookies();
    if (cookies == null) {
      return null;
    }
    for (Cookie cookie : cookies) {
      if (cookie.getName().equals(name)) {
        logger.log("Existing toolbar session id: " + cookie.getValue());
        return cookie.getValue();
      }
    }
    return null;
  }

  /**
   * The license uid is the user id. The traits are the licensee name, the license type name, and
   * the specification version of LoggerFactory's package.
   */
  private static void identify(LicenseInfo lic) {
    logger.log("Identifying user " + getLicenseeName(lic));
    Analytics.identify(
        lic.getUid(),
        new Traits().put("name", getLicenseeName(lic))
            .put("licence", lic.getType().getName())
            .put("version", LoggerFactory.class.getPackage().getSpecificationVersion())
    );
  }

}
