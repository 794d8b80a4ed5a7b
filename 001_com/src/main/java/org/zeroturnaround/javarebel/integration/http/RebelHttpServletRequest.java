package org.zeroturnaround.javarebel.integration.http;

/**
 * A container's request that lets wrappers change what the application reads.
 */
public interface RebelHttpServletRequest {

  void addRebelWrapper(HttpServletRequestWrapper wrapper);

}
