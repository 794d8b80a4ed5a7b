/*
 * Host example: the servlet container of a web application, started with the agent. Embedded
 * Jetty 8 on loopback serves one web application whose every request passes the agent's request
 * integration (the servlet filter com.talnolio.javarebel.integration.RequestIntegrationFilter,
 * loaded by name from the agent jar), and whose one servlet answers a small HTML page. The
 * application's folder is the context's resource base, where the remote sync writes files.
 *
 * Start: java --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED
 *   -javaagent:agent/target/jrebel.jar [-Drebel.remoting_plugin=true] [-Drebel.log=true -Drebel.log.stdout=true]
 *   -cp "stubs/jettyhost/target/jettyhost-1.0-SNAPSHOT.jar:stubs/jettyhost/target/lib/*"
 *   stubs.jettyhost.JettyHost [port (8080; 0 for any)] [application folder (a new temporary folder)]
 * and open http://127.0.0.1:<port>/.
 */
package stubs.jettyhost;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class JettyHost {

  public static final String FILTER = "com.talnolio.javarebel.integration.RequestIntegrationFilter";

  public static final String PAGE = "<html><head><title>Host example</title></head>"
      + "<body><h1>Host example</h1><p>A page of the web application.</p></body></html>";

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    File app = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("jettyhost").toFile();
    Server server = start(port, app);
    System.out.println("Serving " + app.getAbsolutePath() + " on http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + "/");
    server.join();
  }

  public static Server start(int port, File app) throws Exception {
    app.mkdirs();
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setContextPath("/");
    context.setResourceBase(app.getAbsolutePath());
    Filter filter = (Filter) Class.forName(FILTER).newInstance();
    context.addFilter(new FilterHolder(filter), "/*", EnumSet.of(DispatcherType.REQUEST));
    context.addServlet(new ServletHolder(new HttpServlet() {
      protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType("text/html; charset=UTF-8");
        resp.getWriter().print(PAGE);
      }
    }), "/*");
    Server server = new Server(new InetSocketAddress("127.0.0.1", port));
    server.setHandler(context);
    server.start();
    return server;
  }

}
