/*
 * Supplies the response-side hooks that route page output through toolbar injection. The first
 * request for a given output stream or writer creates a proxy carrying the toolbar markup, and
 * that proxy is cached so later calls get the same one. Once an InjectionManager has been handed
 * out, both getters return the original object instead. The markup is built again on each use, so
 * it carries the current request id.
 */
package org.zeroturnaround.jrebel.toolbar;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.http.HttpServletResponseWrapper;
import org.zeroturnaround.javarebel.integration.http.InjectionManager;

public class ToolbarServletResponseWrapper implements HttpServletResponseWrapper {

  protected static final Logger logger = LoggerFactory.getLogger(ToolbarPlugin.PRODUCT_PREFIX);

  /**
   * Maps each original stream or writer to its proxy, so calling the same getter again returns the
   * same proxy and does not wrap it twice.
   */
  private Map<Object, Object> cache = new HashMap<Object, Object>();
  /**
   * Set by getInjectionManager and never cleared; after that, streams and writers are no longer
   * proxied by this wrapper.
   */
  private boolean managerMade = false;

  public ToolbarServletResponseWrapper() {
  }

  public Object getOutputStream(Object stream) {
    if (managerMade) {
      return stream;
    }
    // A null argument gives null back, since no proxy is created or cached for it.
    Object proxy = cache.get(stream);
    if (proxy == null && stream != null) {
      proxy = new ServletOutputStreamProxy((ServletOutputStream) stream, getToolbarHtml());
      cache.put(stream, proxy);
    }
    return proxy;
  }

  public Object getWriter(Object writer) {
    if (managerMade) {
      return writer;
    }
    Object proxy = cache.get(writer);
    if (proxy == null && writer != null) {
      proxy = new PrintWriterProxy((PrintWriter) writer, getToolbarHtml());
      cache.put(writer, proxy);
    }
    return proxy;
  }

  public Long setContentLength(long len) {
    return null;
  }

  public InjectionManager getInjectionManager() {
    // The flag is set before the manager is returned, so any getter call made afterward on this
    // response returns the unwrapped object.
    managerMade = true;
    return new InjectionManager(getToolbarHtml());
  }

  private String getToolbarHtml() {
    String jsScrolling = "";
    // Adds the scrolling flag script only when the system property is exactly "true".
    if ("true".equals(System.getProperty("rebel.toolbar.jsScrolling"))) {
      jsScrolling =
          " <script type='text/javascript'>var __jrJsScrolling = true; </script>\n ";
    }
    // The script paths are relative, so they resolve against the page's URL to a path containing
    // "/REQUEST_KEY/resources/…", which the listener sends to the "resources" component.
    // jQuery.noConflict(true) puts the loaded jQuery in jrQuery and restores any jQuery the page
    // already had.
    return " <!-- JRebel Dev Toolbar -->\n" +
        "  <script type='text/javascript' src='" + ToolbarRuntime.REQUEST_KEY + "/resources/jquery.min.js'></script>\n" +
        "  <script type='text/javascript'>var jrQuery = jQuery.noConflict(true);</script>\n" +
        "  <script type='text/javascript'>var __jrCurrentRequestId=\"" + ToolbarRuntime.currentRequestId() + "\";</script>\n " +
        jsScrolling +
        " <script type='text/javascript' src='" + ToolbarRuntime.REQUEST_KEY + "/resources/jrToolbar.js'></script>\n " +
        " <script type='text/javascript' src='" + ToolbarRuntime.REQUEST_KEY + "/resources/jquery-ui.js'></script>\n " +
        " <script type='text/javascript' src='" + ToolbarRuntime.REQUEST_KEY + "/resources/jvmInfoComponent/jvmInfo.js'></script>\n " +
        " <script type='text/javascript' src='" + ToolbarRuntime.REQUEST_KEY + "/resources/requestsComponent/requests.js'></script>\n " +
        " <script type='text/javascript' src='" + ToolbarRuntime.REQUEST_KEY + "/resources/sessionDataComponent/sessionData.js'></script>\n " +
        " <script type='text/javascript' src='" + ToolbarRuntime.REQUEST_KEY + "/resources/sqlQueriesComponent/sqlQueries.js'></script>\n " +
        " <script type='text/javascript' src='" + ToolbarRuntime.REQUEST_KEY + "/resources/sqlQueriesComponent/sqlBrowser.js'></script>\n " +
        " <script type='text/javascript' src='" + ToolbarRuntime.REQUEST_KEY + "/resources/exceptionsComponent/exceptions.js'></script>\n " +
        " <script type='text/javascript' src='" + ToolbarRuntime.REQUEST_KEY + "/resources/sendLogsComponent/sendLogs.js'></script>\n " +
        " <!-- JRebel Dev Toolbar end -->\n ";
  }

}
