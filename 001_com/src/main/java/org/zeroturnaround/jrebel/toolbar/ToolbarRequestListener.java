/*
 * Decides, for each raw request, whether the toolbar takes part and then routes it. Non-servlet
 * requests and apps where the toolbar is not allowed are left alone. Page requests that are not
 * static resources get a toolbar session cookie and have the request and response wrappers added.
 * A URL with "/REQUEST_KEY/" in it is then handed to ToolbarRuntime. The allowed check is computed
 * once and cached under the instance lock.
 */
package org.zeroturnaround.jrebel.toolbar;

import com.talnolio.javarebel.licensing.Licensing;
import com.talnolio.javarebel.licensing.info.JRebelLicenseInfo;
import com.talnolio.javarebel.licensing.info.LicServer2LicenseInfo;
import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.javarebel.licensing.info.MyJRebelLicenseInfo;
import com.talnolio.jrebel.apache.commons.codec.digest.DigestUtils;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.RequestListener;
import org.zeroturnaround.javarebel.integration.http.RebelHttpServletRequest;
import org.zeroturnaround.javarebel.integration.http.RebelHttpServletResponse;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;

public class ToolbarRequestListener implements RequestListener {

  private static final Logger logger = LoggerFactory.getLogger(ToolbarPlugin.PRODUCT_PREFIX);

  private static final SecureRandom random = new SecureRandom();

  private final ToolbarRuntime toolbar;
  /**
   * A single request wrapper is shared by every request, while a new response wrapper is made for
   * each request because that wrapper keeps per-response state.
   */
  private final ToolbarServletRequestWrapper requestProxy = new ToolbarServletRequestWrapper();
  
  /**
   * null means not decided yet; once set to true or false, later calls return it without checking
   * again.
   */
  private Boolean isAllowed = null;

  public ToolbarRequestListener(ToolbarRuntime requestHandler) {
    this.toolbar = requestHandler;
  }

  public void beforeRequest() {
  }

  /**
   * Returns true only when the URL contains the toolbar path and the handler was called, even if
   * it threw; every other path, including any Throwable from the checks, returns false.
   */
  public boolean rawRequest(Object ctx, Object req, Object resp) {
    try {
      if (!(req instanceof HttpServletRequest) || !(resp instanceof HttpServletResponse)) {
        logger.debug("Non-servlet request with: {} and {}", MiscUtil.identityToString(req), MiscUtil.identityToString(resp));
        return false;
      }
      // Check if toolbar is allowed for this app
      if (!isToolbarAllowed()) {
        return false;
      }
      HttpServletRequest request = (HttpServletRequest) req;
      HttpServletResponse response = (HttpServletResponse) resp;
      // doWeWrap already excludes toolbar URLs, so toolbar requests are never wrapped but still
      // reach the dispatch below.
      if (doWeWrap(request)) {
        initJrToolbarUserSession(request, response);
        if (request instanceof RebelHttpServletRequest) {
          ((RebelHttpServletRequest) request).addRebelWrapper(requestProxy);
        } else {
          logger.info("Not wrapping request: {}", MiscUtil.identityToString(req));
        }
        if (response instanceof RebelHttpServletResponse) {
          ((RebelHttpServletResponse) response).addRebelWrapper(new ToolbarServletResponseWrapper());
        } else {
          logger.info("Not wrapping response: {}", MiscUtil.identityToString(resp));
        }
      }
      // The full URL is checked here, but doWeWrap checks the lowercased URI; both must contain
      // the key for the branches to line up as described.
      String url = request.getRequestURL().toString();
      if (!url.contains("/" + ToolbarRuntime.REQUEST_KEY + "/")) {
        return false;
      }
      try {
        logger.info("Received toolbar request on url: {}", url);
        toolbar.handleToolbarRequest(request, response);
        return true;
      } catch (Exception e) {
        logger.error(e);
        return true;
      }
    } catch (Throwable e) {
      logger.error(e.getMessage(), e);
      return false;
    }
  }

  /**
   * Checks whether the toolbar is enabled, either by the "secret word"
   * system property or by an allowed licensee name.
   * 
   * @return true if toolbar is allowed
   */
  private synchronized boolean isToolbarAllowed() {
    // Both a positive and a negative result are cached, so a change in licensing after the first
    // decision is not picked up.
    if (isAllowed != null) {
      return isAllowed;
    }
    // The property is compared through its MD5 hex digest against a fixed digest; a mismatch is
    // only logged and the licensee check still runs.
    if (System.getProperty("rebel.please") != null) {
      if (DigestUtils.md5Hex(System.getProperty("rebel.please")).equals("c488e1f6d9246ed571bc2cc755d06920")) {
        logger.echo("Secret word accepted, enabling toolbar");
        isAllowed = true;
        return true;
      } else {
        logger.echo("Secret word rejected, try again");
      }
    }
    // Returns false without caching, so the check is tried again on the next request once
    // licensing has finished.
    if (Licensing.isLicensingInitializing()) {
      logger.echo("Licensing not yet initialized, toolbar not allowed");
      return false;
    }
    logger.echo("Reading licensee name");
    List<String> allowed = Arrays.asList(new String[] {
      "ZeroTurnaround", "ZT Test", "Alex Example", "Sam Sample", "Beta Tester", "Robin Placeholder", "Jordan Demo"
    });
    String name = getLicenseeName(Licensing.getLicenseInfo());
    logger.echo("name: " + name);
    // The licensee name must match an entry in the list exactly, with the same case.
    if (name == null) {
      logger.echo("name is missing");
      isAllowed = false;
    } else if (allowed.contains(name)) {
      isAllowed = true;
    } else {
      logger.echo("Name '" + name + "' not in the allowed list");
      isAllowed = false;
    }
    logger.echo("is allowed: " + isAllowed);
    return isAllowed;
  }

  private String getLicenseeName(LicenseInfo info) {
    if (info instanceof JRebelLicenseInfo) {
      logger.echo("lic file");
      return ((JRebelLicenseInfo) info).getName();
    } else if (info instanceof LicServer2LicenseInfo) {
      logger.echo("lic server");
      return ((LicServer2LicenseInfo) info).getOrganization();
    } else if (info instanceof MyJRebelLicenseInfo) {
      logger.echo("my JRebel");
      return ((MyJRebelLicenseInfo) info).getSubscriptionToken().getCustomerFullName();
    } else {
      logger.echo("Unknown lic type: " + info.getClass().getName());
      return null;
    }
  }

  private void initJrToolbarUserSession(HttpServletRequest req, HttpServletResponse resp) {
    if (getCookie(req, "__jrDevToolbarSessionId") == null) {
      // For example, nextDouble returning 0.5 gives the id "0x1.0p-1".
      String sessionId = Double.toHexString(random.nextDouble());
      logger.echo("Request: " + req.getRequestURI());
      logger.echo("New toolbar session id: " + sessionId);
      resp.addCookie(new Cookie("__jrDevToolbarSessionId", sessionId));
      // The cookie reaches the browser only with this response, so the id is also stored as a
      // request attribute for code running in this same request.
      req.setAttribute("__jrDevToolbarSessionId", sessionId);
    }
  }

  private Cookie getCookie(HttpServletRequest req, String name) {
    if (req.getCookies() == null) {
      return null;
    }
    for (Cookie cookie : req.getCookies()) {
      if (cookie.getName().equals(name)) {
        logger.echo("Existing toolbar session id: " + cookie.getValue());
        return cookie;
      }
    }
    return null;
  }


  public void requestFinally() {
  }

  private boolean doWeWrap(HttpServletRequest request) {
    String uri = request.getRequestURI().toLowerCase();
    logger.debug("CurrentRequest: {}", uri);
    
    if (uri.indexOf(ToolbarRuntime.REQUEST_KEY) != -1) {
      logger.debug("Skip wrapping toolbar request response");
      return false;
    }

    // A path parameter is cut off before the extension test, e.g. "/app/site.css;jsessionid=ab12"
    // becomes "/app/site.css" and is skipped; a URI starting with the marker at index 0 is left as
    // it is.
    if (uri.indexOf(";jsessionid=") > 0) {
      uri = uri.substring(0, uri.indexOf(";jsessionid="));
    }
    if (uri.endsWith(".css") || uri.endsWith(".js") || uri.endsWith(".png")
      ||uri.endsWith(".jpg") || uri.endsWith(".gif") || uri.endsWith(".pdf")) {
      logger.debug("Skipping non-html resource");
      return false;
    }
    return true;
  }

}
