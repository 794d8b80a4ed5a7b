/*
 * Records recent HTTP requests and reports the finished ones as diagnostics. The constructor
 * registers the instance as a request listener. rawRequest captures request data into a
 * thread-local RequestData. beforeRequest moves it into the shared order list, capped at 200
 * entries, and makes it the diagnostics request id. requestFinally stamps the end time on that id.
 * getDiagnosticsInfo lists finished requests of the caller's context path, starting from an entry
 * named by a hex id in its arguments, and needs setCurrentRequest to have run on the same thread
 * first.
 */
package org.zeroturnaround.jrebel.toolbar.providers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.zeroturnaround.javarebel.DiagnosticsInfo;
import org.zeroturnaround.javarebel.DiagnosticsInfoManagerFactory;
import org.zeroturnaround.javarebel.DiagnosticsInfoProvider;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.RequestIntegrationFactory;
import org.zeroturnaround.javarebel.RequestListener;
import org.zeroturnaround.jrebel.toolbar.RequestNeeded;

public class RequestDiagnosticsProvider implements RequestListener, DiagnosticsInfoProvider, RequestNeeded {
  
  /** the logger */
  protected static final Logger logger = LoggerFactory.getLogger("Toolbar");

  /**
   * Set by setCurrentRequest and removed by the next getDiagnosticsInfo on that thread, so each
   * value is used once.
   */
  private final static ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

  public static final String ID = "requestData";
  
  /**
   * Requests in arrival order, oldest first; getRequest and findIndex scan it newest-first while
   * holding its lock.
   */
  private final List<RequestData> order = Collections.synchronizedList(new ArrayList<RequestData>());
  private final ThreadLocal<RequestData> requestData = new ThreadLocal<RequestData>();
  
  public RequestDiagnosticsProvider() {
    RequestIntegrationFactory.getInstance().addRequestListener(this);
  }
  
  @Override
  public boolean rawRequest(Object ctx, Object req, Object resp) {
    if (req instanceof HttpServletRequest) {
      // The start time is taken here, when RequestData is constructed, so a reported length also
      // covers the time up to beforeRequest.
      requestData.set(new RequestData((HttpServletRequest)req));
    }
    return false;
  }
  
  @Override
  public void beforeRequest() {
    RequestData data = requestData.get();
    if (data != null) {
      order.add(data);
      // Removing the oldest entry keeps at most 200 requests; an id that named a removed request
      // is no longer found.
      if (order.size() > 200) order.remove(0);
      DiagnosticsInfoManagerFactory.getInstance().newRequestId(data);
    }
  }
  
  @Override
  public void requestFinally() {
    Object data = DiagnosticsInfoManagerFactory.getInstance().getRequestId();
    // Only a RequestData id set by beforeRequest gets an end time; any other id is left in place.
    if (data instanceof RequestData) {
      ((RequestData)data).setEnd(System.currentTimeMillis());
      DiagnosticsInfoManagerFactory.getInstance().resetRequestId();
    }
  }
  
  public void setCurrentRequest(HttpServletRequest req) {
    currentRequest.set(req);
  }
  
  @Override
  public String getId() {
    return ID;
  }
  
  /**
   * Returns the newest entry whose hex identity id equals id, or null when none does.
   */
  public RequestData getRequest(String id) {
    synchronized (order) {
      for(int i = order.size()-1; i >= 0; i--) {
        if (getId(order.get(i)).equals(id)) {
          return order.get(i);
        }
      }
    }
    return null;
  }
  
  @Override
  public DiagnosticsInfo getDiagnosticsInfo(String[] args) {
    // If setCurrentRequest was not called on this thread, get() returns null and this line throws
    // NullPointerException.
    String contextPath = currentRequest.get().getContextPath();
    currentRequest.remove();

    // Picks where listing starts. With four args: just after the entry named by args[3].
    // Otherwise, with three or more: at the entry named by args[2]. With two: just after args[1],
    // or from 0 when args[1] is unknown, since -1 + 1 = 0. Any other case keeps -1 and returns an
    // empty result. Example: two args naming the entry at position 5 start the list at 6.
    int index = -1;
    if (args != null) {
      if (args.length == 4) {
        index = findIndex(args[3]);
        if (index != -1) index++;
      }
      if (args.length >= 3 && index < 0) {
        index = findIndex(args[2]);
      }
      if (args.length == 2) {
        index = findIndex(args[1]);
        index++;
      }
    }
    
    DiagnosticsInfo result = new DiagnosticsInfo(getId());
    synchronized (order) {
      if (index >= 0 && index < order.size()) {
        for(Iterator<RequestData> it = order.subList(index, order.size()).iterator(); it.hasNext();) {
          RequestData data = it.next();
          // An end of 0 means requestFinally has not run yet, so requests still in progress are
          // skipped, as are requests from other context paths.
          if (data.getEnd() == 0) continue;
          if (!data.getContextPath().equals(contextPath)) continue;
          DiagnosticsInfo request = new DiagnosticsInfo("request");
          request.addChild(new DiagnosticsInfo("ref", getId(data)));
          request.addChild(new DiagnosticsInfo("method", data.getMethod()));
          request.addChild(new DiagnosticsInfo("url", data.getUrl()));
          request.addChild(new DiagnosticsInfo("start", Long.toString(data.getStart())));
          // Duration in milliseconds from RequestData construction to requestFinally.
          request.addChild(new DiagnosticsInfo("length", Long.toString(data.getEnd() - data.getStart())));
          result.addChild(request);
        }
      }
    }
    return result;
  }
  
  private int findIndex(String id) {
    synchronized (order) {
      for(int i = order.size()-1; i >= 0; i--) {
        if (getId(order.get(i)).equals(id)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Ids are the identity hash code in hex; lookups scan from the newest entry and return the first
   * one that matches.
   */
  private String getId(Object o) {
    return Integer.toHexString(System.identityHashCode(o));
  }
  
  /**
   * Snapshot of one request taken in rawRequest; every field is final except end, set by
   * requestFinally, and identified.
   */
  public static class RequestData {
    private final String method;
    private final String url;
    private final String contextPath;
    private final String ip;
    private final String userAgent;
    private final String toolbarSession;
    
    private RequestData() {
      method = null;
      url = null;
      contextPath = null;
      ip = null;
      userAgent = null;
      toolbarSession = null;
    }
    
    private RequestData(HttpServletRequest request) {
      method = request.getMethod();
      url = request.getRequestURI();
      contextPath = request.getContextPath();
      ip = request.getRemoteAddr();
      userAgent = request.getHeader("User-Agent");
      // The toolbar session id comes from a request attribute and is cast to String.
      toolbarSession = (String)request.getAttribute("__jrDevToolbarSessionId");
    }

    private boolean identified = false;

    private final long start = System.currentTimeMillis();
    private long end;
    
    public long getEnd() {
      return end;
    }
    
    public void setEnd(long end) {
      this.end = end;
    }

    public long getStart() {
      return start;
    }

    public String getUrl() {
      return url;
    }

    public String getMethod() {
      return method;
    }

    public String getContextPath() {
      return contextPath;
    }

    public String getIp() {
      return ip;
    }

    public String getUserAgent() {
      return userAgent;
    }

    public String getToolbarSession() {
      return toolbarSession;
    }

    public boolean isIdentified() {
      return identified;
    }

    public void setIdentified(boolean really) {
      identified = really;
    }

  }

}
