package org.zeroturnaround.jrebel.toolbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnolio.javarebel.conf.RebelConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.RequestIntegrationFactory;
import org.zeroturnaround.javarebel.RequestListener;
import org.zeroturnaround.javarebel.integration.util.IoUtil;
import org.zeroturnaround.jrebel.toolbar.components.DiagnosticsToolbarComponent;
import org.zeroturnaround.jrebel.toolbar.components.ResourcesComponent;
import org.zeroturnaround.jrebel.toolbar.components.TrackingComponent;

public class ToolbarPluginTest {

  private static List<RequestListener> listeners;

  @BeforeClass
  public static void load() {
    RebelConfiguration.initialize();
    final ClassLoader cl = ToolbarPluginTest.class.getClassLoader();
    ToolbarPlugin plugin = new ToolbarPlugin();
    assertTrue(plugin.checkDependencies(cl, new ClassResourceSource() {
      public URL getClassResource(String className) {
        return cl.getResource(className.replace('.', '/') + ".class");
      }
    }));
    plugin.preinit();
    listeners = RequestIntegrationFactory.getInstance().getRequestListeners();
  }

  /** Records the response calls; the body goes to the given buffer. */
  private static HttpServletResponse response(final List<String> calls, final ByteArrayOutputStream body) {
    return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
        new Class[] { HttpServletResponse.class }, new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) {
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            if (method.getName().equals("getOutputStream")) {
              return new ServletOutputStream() {
                public void write(int b) throws IOException {
                  body.write(b);
                }
              };
            }
            return null;
          }
        });
  }

  private static HttpServletRequest request(final String uri) {
    return request(uri, null);
  }

  /** A request to uri (its query gives the parameters) in a session holding the given attributes; the same attributes, the same session. */
  private static HttpServletRequest request(final String uri, final Map<String, Object> session) {
    final Map<String, String> params = new HashMap<String, String>();
    for (String p : uri.substring(uri.indexOf('?') + 1).split("&")) {
      String[] pair = p.split("=", 2);
      params.put(pair[0], pair.length > 1 ? pair[1] : null);
    }
    final HttpSession httpSession = session == null ? null : (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
        new Class[] { HttpSession.class }, new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("getAttributeNames")) {
              return Collections.enumeration(session.keySet());
            }
            if (method.getName().equals("hashCode")) {
              return System.identityHashCode(session);
            }
            if (method.getName().equals("equals")) {
              return args[0] != null && args[0].hashCode() == System.identityHashCode(session);
            }
            return method.getName().equals("getAttribute") ? session.get(args[0]) : null;
          }
        });
    return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
        new Class[] { HttpServletRequest.class }, new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("getParameter")) {
              return params.get(args[0]);
            }
            if (method.getName().equals("getSession")) {
              return httpSession;
            }
            if (method.getName().equals("getRequestURI")) {
              return uri;
            }
            if (method.getName().equals("getRequestURL")) {
              return new StringBuffer("http://localhost" + uri);
            }
            if (method.getName().equals("getMethod")) {
              return "GET";
            }
            if (method.getName().equals("getContextPath")) {
              return "/app";
            }
            return method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null;
          }
        });
  }

  /** What the container does for one request. */
  private static boolean serve(HttpServletRequest req, HttpServletResponse resp) {
    for (RequestListener l : listeners) {
      if (l.rawRequest(null, req, resp)) {
        return true;
      }
    }
    for (RequestListener l : listeners) {
      l.beforeRequest();
    }
    for (RequestListener l : listeners) {
      l.requestFinally();
    }
    return false;
  }

  @Test
  public void withoutALicenceThePageIsLeftAlone() {
    List<String> calls = new ArrayList<String>();
    assertFalse(serve(request("/app/page.html"), response(calls, new ByteArrayOutputStream())));
    assertFalse(serve(request("/app/" + ToolbarRuntime.REQUEST_KEY + "/memoryStatus"), response(calls, new ByteArrayOutputStream())));
    assertTrue(calls.toString(), calls.isEmpty());
  }

  @Test
  public void requestsAndMemoryAreReported() throws Exception {
    serve(request("/app/seen.html"), response(new ArrayList<String>(), new ByteArrayOutputStream()));
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    new DiagnosticsToolbarComponent("requestData").handle(request("/x"), response(new ArrayList<String>(), body), new String[] { "requests", "from-first" });
    assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("/app/seen.html"));
    body.reset();
    new DiagnosticsToolbarComponent("memory").handle(request("/x"), response(new ArrayList<String>(), body), new String[] { "memoryStatus" });
    assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("heap"));
    body.reset();
    new DiagnosticsToolbarComponent("trace").handle(request("/x"), response(new ArrayList<String>(), body), new String[] { "trace" });
    assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("Provider trace not found"));
    body.reset();
    new DiagnosticsToolbarComponent("JvmArgs").handle(request("/x"), response(new ArrayList<String>(), body), new String[] { "jvmArgs" });
    assertTrue(body.toString("UTF-8"), body.toString("UTF-8").startsWith("{\"JvmArgs\":") && body.toString("UTF-8").contains("--add-opens"));
    body.reset();
    new DiagnosticsToolbarComponent("SqlQueries").handle(request("/x"), response(new ArrayList<String>(), body), new String[] { "sqlQueries", "1" });
    assertEquals("{\"SqlQueries\":null}", body.toString("UTF-8"));
  }

  @Test
  public void theSessionTabListsTheSessionsAttributes() throws Exception {
    String script = new String(IoUtil.getBytesAndClose(getClass().getResourceAsStream("/resources/sessionDataComponent/sessionData.js")), "UTF-8");
    String path = script.split("'")[3];
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    List<String> calls = new ArrayList<String>();
    new DiagnosticsToolbarComponent("sessionData").handle(request("/x/" + path, Collections.<String, Object>singletonMap("cartOfTheUser", "apples")),
        response(calls, body), path.substring(0, path.indexOf('?')).split("/"));
    assertTrue(calls + body.toString("UTF-8"), body.toString("UTF-8").contains("cartOfTheUser"));

    Map<String, Object> numbers = new TreeMap<String, Object>();
    for (int i = 0; i < 15; i++) {
      numbers.put("k" + i, i);
    }
    Map<String, Object> attributes = new HashMap<String, Object>();
    attributes.put("numbers", numbers);
    attributes.put("holder", Collections.singletonMap("inner", null));
    String[] expected = { "['k9']", "{\"sessionData\":null}", "{\"sessionData\":{\"filter\"", "{\"sessionData\":{\"filter\"" };
    String[] queries = { "command=expand&expand=numbers//p/1//k9", "command=expand&expand=removed", "command=start&target=pinned", "command=pin&pin=holder//inner//deeper" };
    for (int i = 0; i < queries.length; i++) {
      body.reset();
      new DiagnosticsToolbarComponent("sessionData").handle(request("/x/session?" + queries[i], attributes), response(calls, body), new String[] { "session" });
      assertTrue(queries[i] + calls + body.toString("UTF-8"), body.toString("UTF-8").contains(expected[i]));
    }
  }

  @Test
  public void theScriptBlockGoesBeforeTheClosingBodyOnWriterAndStream() throws Exception {
    String page = "<html><body><p>x</p></body></html>";
    ToolbarServletResponseWrapper wrapper = new ToolbarServletResponseWrapper();
    StringWriter text = new StringWriter();
    PrintWriter writer = (PrintWriter) wrapper.getWriter(new PrintWriter(text));
    writer.print(page);
    writer.flush();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ((ServletOutputStream) new ToolbarServletResponseWrapper().getOutputStream(new ServletOutputStream() {
      public void write(int b) {
        bytes.write(b);
      }
    })).write(page.getBytes("UTF-8"));
    for (String out : new String[] { text.toString(), bytes.toString("UTF-8") }) {
      assertTrue(out, out.startsWith("<html><body><p>x</p>") && out.endsWith("</body></html>"));
      assertTrue(out, out.indexOf("resources/jrToolbar.js") > 0 && out.indexOf("resources/jrToolbar.js") < out.indexOf("</body>"));
    }
    assertEquals(null, wrapper.setContentLength(page.length()));
  }

  @Test
  public void resourcesAreServedAndTrackingTakesOnlyPosts() throws Exception {
    List<String> calls = new ArrayList<String>();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    new ResourcesComponent().handle(request("/x"), response(calls, body), new String[] { "resources", "jrToolbar.js" });
    assertArrayEquals(IoUtil.getBytesAndClose(getClass().getResourceAsStream("/resources/jrToolbar.js")), body.toByteArray());
    assertTrue(calls.toString(), calls.contains("setContentType[text/javascript;charset=UTF-8]"));
    calls.clear();
    new TrackingComponent().handle(request("/x"), response(calls, body), new String[] { "track" });
    assertEquals(Arrays.asList("setStatus[405]"), calls);
  }
}
