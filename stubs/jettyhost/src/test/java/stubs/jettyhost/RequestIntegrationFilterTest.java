package stubs.jettyhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.javarebel.RebelServletContext;
import org.zeroturnaround.javarebel.RequestIntegrationFactory;
import org.zeroturnaround.javarebel.RequestListener;
import org.zeroturnaround.javarebel.integration.http.HttpServletResponseWrapper;
import org.zeroturnaround.javarebel.integration.http.InjectionManager;
import org.zeroturnaround.javarebel.integration.http.RebelHttpServletResponse;
import org.zeroturnaround.javarebel.integration.util.RequestBlockingUtil;
import org.zeroturnaround.jrebel.toolbar.PrintWriterProxy;

/**
 * The agent's filter in the host example: each request goes to the registered listeners, with a
 * response that takes their wrappers; a listener may answer a request itself; requests wait
 * while the application is blocked.
 */
public class RequestIntegrationFilterTest {

  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

  private static Server server;
  private static volatile RebelServletContext context;

  @BeforeClass public static void start() throws Exception {
    RequestIntegrationFactory.getInstance().addRequestListener(new RequestListener() {
      public boolean rawRequest(Object ctx, Object req, Object resp) {
        context = (RebelServletContext) ctx;
        try {
          if (((HttpServletRequest) req).getRequestURI().equals("/answered")) {
            ((HttpServletResponse) resp).getWriter().print("answered by a listener");
            return true;
          }
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        ((RebelHttpServletResponse) resp).addRebelWrapper(new HttpServletResponseWrapper() {
          public Object getOutputStream(Object stream) {
            return stream;
          }
          public Object getWriter(Object writer) {
            return new PrintWriterProxy((PrintWriter) writer, "<p>wrapped</p>");
          }
          public Long setContentLength(long length) {
            return null;
          }
          public InjectionManager getInjectionManager() {
            return null;
          }
        });
        return false;
      }
      public void beforeRequest() {
      }
      public void requestFinally() {
      }
    });
    server = JettyHost.start(0, tmp.getRoot());
  }

  @AfterClass public static void stop() throws Exception {
    server.stop();
  }

  private static String get(String path) throws Exception {
    InputStream in = new URL("http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + path).openStream();
    StringBuilder text = new StringBuilder();
    for (int b; (b = in.read()) != -1;) {
      text.append((char) b);
    }
    return text.toString();
  }

  @Test public void listenersSeeEachRequestWrappedAndMayAnswerIt() throws Exception {
    assertEquals(JettyHost.PAGE.replace("</body>", "\n<p>wrapped</p>\n</body>"), get("/page"));
    assertEquals("answered by a listener", get("/answered"));
  }

  @Test public void requestsWaitWhileTheApplicationIsBlocked() throws Exception {
    get("/answered");
    RequestBlockingUtil.block(context);
    FutureTask<String> page = new FutureTask<String>(() -> get("/page"));
    new Thread(page).start();
    Thread.sleep(300);
    assertFalse(page.isDone());
    RequestBlockingUtil.unblock(context);
    assertEquals(JettyHost.PAGE.replace("</body>", "\n<p>wrapped</p>\n</body>"), page.get(5, TimeUnit.SECONDS));
  }
}
