package com.talnolio.javarebel.integration;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zeroturnaround.javarebel.RebelServletContext;
import org.zeroturnaround.javarebel.RequestIntegrationFactory;
import org.zeroturnaround.javarebel.RequestListener;
import org.zeroturnaround.javarebel.integration.http.HttpServletRequestWrapper;
import org.zeroturnaround.javarebel.integration.http.HttpServletResponseWrapper;
import org.zeroturnaround.javarebel.integration.http.RebelHttpServletRequest;
import org.zeroturnaround.javarebel.integration.http.RebelHttpServletResponse;
import org.zeroturnaround.javarebel.integration.util.RequestBlockingUtil;
import org.zeroturnaround.javarebel.integration.util.RequestCountingUtil;

/**
 * The agent's request integration: a servlet filter, mapped to every request of a web application,
 * that hands each request to the RequestListeners of RequestIntegrationFactory. A listener that
 * answers a request itself (rawRequest returns true) ends it; otherwise the request waits while the
 * application is blocked, is counted as running, and goes on to the application, with request and
 * response taking the wrappers that the listeners added.
 */
public class RequestIntegrationFilter implements Filter {

  private RebelServletContext context;

  public void init(final FilterConfig config) {
    context = new RebelServletContext() {
      public String getRealPath(String path) {
        return config.getServletContext().getRealPath(path);
      }
    };
  }

  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
    // Non-HTTP requests bypass the listeners, the blocking and the counting.
    if (!(req instanceof HttpServletRequest) || !(resp instanceof HttpServletResponse)) {
      chain.doFilter(req, resp);
      return;
    }
    // The wrappers are built once, before any listener runs, so rawRequest and beforeRequest can
    // add rebel wrappers that the application then sees.
    Request request = new Request((HttpServletRequest) req);
    Response response = new Response((HttpServletResponse) resp);
    List<RequestListener> listeners = RequestIntegrationFactory.getInstance().getRequestListeners();
    // Listeners are asked in list order. The first one that returns true ends the request, and the
    // later listeners, blocking and counting are skipped for it.
    for (RequestListener l : listeners) {
      if (l.rawRequest(context, request, response)) {
        return;
      }
    }
    // The wait comes before requestStarted, so a request that is still blocked is not counted as
    // running.
    RequestBlockingUtil.waitWhileBlocked(context);
    RequestCountingUtil.requestStarted(context);
    // requestFinally and requestFinished run even when a beforeRequest or the chain throws, so
    // each requestStarted is matched by one requestFinished.
    try {
      for (RequestListener l : listeners) {
        l.beforeRequest();
      }
      chain.doFilter(request, response);
    }
    finally {
      for (RequestListener l : listeners) {
        l.requestFinally();
      }
      RequestCountingUtil.requestFinished(context);
    }
  }

  public void destroy() {
  }

  private static class Request extends javax.servlet.http.HttpServletRequestWrapper implements RebelHttpServletRequest {

    private final List<HttpServletRequestWrapper> wrappers = new ArrayList<HttpServletRequestWrapper>();

    Request(HttpServletRequest request) {
      super(request);
    }

    public void addRebelWrapper(HttpServletRequestWrapper wrapper) {
      wrappers.add(wrapper);
    }

    public String getHeader(String name) {
      String value = super.getHeader(name);
      // Wrappers apply in the order they were added, and each one gets the value the previous one
      // returned.
      for (HttpServletRequestWrapper w : wrappers) {
        value = w.getHeader(value, name);
      }
      return value;
    }
  }

  private static class Response extends javax.servlet.http.HttpServletResponseWrapper implements RebelHttpServletResponse {

    private final List<HttpServletResponseWrapper> wrappers = new ArrayList<HttpServletResponseWrapper>();

    Response(HttpServletResponse response) {
      super(response);
    }

    public void addRebelWrapper(HttpServletResponseWrapper wrapper) {
      wrappers.add(wrapper);
    }

    public ServletOutputStream getOutputStream() throws IOException {
      Object stream = super.getOutputStream();
      for (HttpServletResponseWrapper w : wrappers) {
        stream = w.getOutputStream(stream);
      }
      // Each wrapper may swap the stream, but the last result must still be a ServletOutputStream,
      // or the cast throws ClassCastException.
      return (ServletOutputStream) stream;
    }

    public PrintWriter getWriter() throws IOException {
      Object w = super.getWriter();
      for (HttpServletResponseWrapper wrapper : wrappers) {
        w = wrapper.getWriter(w);
      }
      return (PrintWriter) w;
    }

    public void setContentLength(int len) {
      Long length = Long.valueOf(len);
      for (HttpServletResponseWrapper w : wrappers) {
        // A wrapper that returns null suppresses the length: later wrappers are skipped and the
        // container is never told. For example, with len 100 and one wrapper returning 120, 120 is
        // set.
        length = length == null ? null : w.setContentLength(length);
      }
      if (length != null) {
        super.setContentLength(length.intValue());
      }
    }
  }

}
