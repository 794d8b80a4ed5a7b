package org.zeroturnaround.javarebel.integration.http;

/**
 * Changes what the application reads from a request that implements RebelHttpServletRequest.
 */
public interface HttpServletRequestWrapper {

  /**
   * @param value the header's value as the request has it (null: absent)
   * @return the value the application sees
   */
  String getHeader(String value, String name);

}
