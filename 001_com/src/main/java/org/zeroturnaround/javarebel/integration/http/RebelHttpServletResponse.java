package org.zeroturnaround.javarebel.integration.http;

/**
 * A container's response that lets wrappers change what the application writes.
 */
public interface RebelHttpServletResponse {

  void addRebelWrapper(HttpServletResponseWrapper wrapper);

}
