/*
 * Holds the toolbar's components and sends toolbar URLs to them. The single instance is built when
 * the class loads, and the constructor adds the diagnostics providers to the shared manager and
 * maps URL names to components. initialize, called from ToolbarPlugin.preinit, gives that instance
 * to a request listener, and the listener calls handleToolbarRequest for URLs that contain
 * REQUEST_KEY. The path segments after the key pick the component and are passed to it as its
 * parameters.
 */
package org.zeroturnaround.jrebel.toolbar;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zeroturnaround.javarebel.DiagnosticsInfoManager;
import org.zeroturnaround.javarebel.DiagnosticsInfoManagerFactory;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.RequestIntegrationFactory;
import org.zeroturnaround.javarebel.SQLDiagnosticsInfoProvider;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;
import org.zeroturnaround.jrebel.toolbar.components.DiagnosticsToolbarComponent;
import org.zeroturnaround.jrebel.toolbar.components.ResourcesComponent;
import org.zeroturnaround.jrebel.toolbar.components.SendLogsComponent;
import org.zeroturnaround.jrebel.toolbar.components.ToolbarComponent;
import org.zeroturnaround.jrebel.toolbar.components.TrackingComponent;
import org.zeroturnaround.jrebel.toolbar.providers.JvmArgsDiagnosticsProvider;
import org.zeroturnaround.jrebel.toolbar.providers.LicenseInfoProvider;
import org.zeroturnaround.jrebel.toolbar.providers.MemoryDiagnosticsProvider;
import org.zeroturnaround.jrebel.toolbar.providers.RequestDiagnosticsProvider;
import org.zeroturnaround.jrebel.toolbar.providers.session.SessionDataProvider;

public class ToolbarRuntime {

  private static final Logger logger = LoggerFactory.getLogger(ToolbarPlugin.PRODUCT_PREFIX);

  /**
   * Path segment that marks toolbar URLs; the request listener and the script URLs in the response
   * wrapper both build on it.
   */
  public static final String REQUEST_KEY = "a65f4bf22bdd793dca6963ffe7fa0c62";

  /**
   * Keys are the first path segment after REQUEST_KEY, e.g. "resources" or "sqlQueries".
   */
  private final Map<String, ToolbarComponent> components = new HashMap<String, ToolbarComponent>();

  /**
   * Created when the class initializes, so the constructor's registration runs once per
   * classloader that loads this class.
   */
  private static ToolbarRuntime instance = new ToolbarRuntime();

  /**
   * @see ToolbarPlugin#preinit()
   */
  public static void initialize() {
    RequestIntegrationFactory.getInstance().addRequestListener(new ToolbarRequestListener(instance));
    logger.debug("Initialized DevToolbar in classloader: {}", MiscUtil.identityToString(ToolbarRuntime.class.getClassLoader()));
  }

  private ToolbarRuntime() {
    // Create components and add them to the diagnostics infos
    DiagnosticsInfoManager manager = DiagnosticsInfoManagerFactory.getInstance();
    // Only initialize once if not yet
    synchronized (manager) {
      // The presence of the "memory" provider marks that these three are already in the shared
      // manager, e.g. from another classloader, so they are not added twice.
      if (manager.getProvider("memory", null) == null) {
        manager.addDiagnosticsInfoProvider(new MemoryDiagnosticsProvider());
        manager.addDiagnosticsInfoProvider(new JvmArgsDiagnosticsProvider());
        manager.addDiagnosticsInfoProvider(new LicenseInfoProvider());
      }
    }
    // SQLDiagnosticsInfoProvider registers itself once, when its class initialises.
    try {
      Class.forName(SQLDiagnosticsInfoProvider.class.getName(), true, SQLDiagnosticsInfoProvider.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      logger.error(e);
    }

    // Unlike the three above, these two are added on every construction with no presence check.
    manager.addDiagnosticsInfoProvider(new SessionDataProvider());
    manager.addDiagnosticsInfoProvider(new RequestDiagnosticsProvider());

    logger.debug("We have currently " + manager.getDiagnosticsInfoProviders().size() + " diagnosticsinfo providers");
    logger.debug("They are: {}", manager.getDiagnosticsInfoProviders());
    components.put("resources", new ResourcesComponent());
    components.put("track", new TrackingComponent());
    components.put("support", new SendLogsComponent());
    components.put("memoryStatus", new DiagnosticsToolbarComponent("memory"));
    components.put("jvmArgs", new DiagnosticsToolbarComponent("JvmArgs"));
    components.put("license", new DiagnosticsToolbarComponent("license"));
    components.put("session", new DiagnosticsToolbarComponent("sessionData"));
    components.put("requests", new DiagnosticsToolbarComponent("requestData"));
    components.put("sqlQueries", new DiagnosticsToolbarComponent("SqlQueries"));
    components.put("exceptions", new DiagnosticsToolbarComponent("exceptions"));
    components.put("trace", new DiagnosticsToolbarComponent("trace"));
  }

  public void handleToolbarRequest(HttpServletRequest req, HttpServletResponse resp) {
    String[] parts = req.getRequestURL().toString().split("/");
    String[] params = null;
    for (int i = 0; i < parts.length; i++) {
      if (params != null) {
        // Right-aligns the remaining parts into params: with 7 parts and the key at index 4,
        // params has length 2, part 5 goes to index 0 and part 6 to index 1.
        params[i - parts.length + params.length] = parts[i];
      } else if (REQUEST_KEY.equals(parts[i])) {
        // Start filling in the url parts
        params = new String[parts.length - i - 1];
      }
    }
    // params is null if no segment equals REQUEST_KEY; the listener only calls this for URLs
    // containing "/REQUEST_KEY/". A URL ending in "/REQUEST_KEY/" leaves params empty, because
    // split drops trailing empty strings, so the name is null and a 404 is sent.
    String componentName = params.length > 0 ? params[0] : null;
    if (componentName != null && components.containsKey(componentName)) {
      ToolbarComponent comp = components.get(componentName);
      comp.handle(req, resp, params);
    } else {
      logger.info("Component not found: {}", componentName);
      resp.setStatus(404);
      try {
        resp.getWriter().println("Component '" + escapeHtml(componentName) + "' not found: ");
      } catch (Exception e) {
        logger.error(e);
      }
    }
  }

  public static String currentRequestId() {
    // The id is the identity hash of the manager's current request id object, in hex, so it
    // matches between calls only while that same object is current.
    return getId(DiagnosticsInfoManagerFactory.getInstance().getRequestId());
  }

  private static String getId(Object o) {
    return Integer.toHexString(System.identityHashCode(o));
  }

  private static String escapeHtml(String s) {
    if (s == null) {
      return "null";
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

}
