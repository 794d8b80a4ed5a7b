package org.zeroturnaround.jrebel.remoting.endpoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.RebelServletContext;
import org.zeroturnaround.javarebel.RequestListener;

/**
 * The remoting dispatcher: the agent registers it at start (with rebel.remoting_plugin=true), and
 * the request integration hands it each request of a web application. It answers the remoting
 * requests (those with x-rebel-request) through {@link RemotingRequestHandler}, for the
 * application's deployed rebel-remote.xml: /WEB-INF/classes/rebel-remote.xml in the application's
 * folder, else the resource rebel-remote.xml of the application's class loader.
 */
public class RemotingRequestListener implements RequestListener {

  private static final Logger logger = LoggerFactory.getInstance().productPrefix("Remoting");

  public boolean rawRequest(Object context, Object request, Object response) {
    // Anything that is not a servlet request carrying x-rebel-request is left untouched, and false
    // is returned, as handle does.
    if (!(context instanceof RebelServletContext) || !(request instanceof HttpServletRequest)
        || !RemotingRequestHandler.isRemotingRequest((HttpServletRequest) request)) {
      return false;
    }
    RebelServletContext ctx = (RebelServletContext) context;
    try {
      // rebel-remote.xml is read again on every remoting request.
      return RemotingRequestHandler.handle(ctx, readRemotingApp(ctx), (HttpServletRequest) request, (HttpServletResponse) response);
    }
    catch (Exception e) {
      // Failures outside execute, such as reading the body or the XML, end as a bare 500 without
      // x-rebel-response. True is returned because the request was still answered.
      logger.error(e);
      ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return true;
    }
  }

  /**
   * @return null when the application has no rebel-remote.xml
   */
  private static RemotingApp readRemotingApp(RebelServletContext ctx) throws Exception {
    // getRealPath gives null when the application has no folder. Then the resource is looked up
    // through the request thread's context class loader.
    String path = ctx.getRealPath("/WEB-INF/classes/rebel-remote.xml");
    InputStream in = path != null && new File(path).isFile() ? new FileInputStream(path)
        : Thread.currentThread().getContextClassLoader().getResourceAsStream("rebel-remote.xml");
    if (in == null) {
      return null;
    }
    try {
      return RemotingApp.read(in);
    }
    finally {
      // Closes the stream whether or not parsing succeeded.
      in.close();
    }
  }

  public void beforeRequest() {
  }

  public void requestFinally() {
  }

}
