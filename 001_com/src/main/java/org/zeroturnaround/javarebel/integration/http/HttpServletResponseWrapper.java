package org.zeroturnaround.javarebel.integration.http;

/**
 * Changes what the application writes to a response that implements RebelHttpServletResponse.
 */
public interface HttpServletResponseWrapper {

  /**
   * @param stream the response's ServletOutputStream
   * @return the stream the application writes to instead
   */
  Object getOutputStream(Object stream);

  /**
   * @param writer the response's PrintWriter
   * @return the writer the application writes to instead
   */
  Object getWriter(Object writer);

  /**
   * @return the length to set, or null to leave the length unset
   */
  Long setContentLength(long length);

  /**
   * For a container that writes response bytes itself, past getOutputStream: it passes each byte
   * through the returned manager.
   */
  InjectionManager getInjectionManager();

}
