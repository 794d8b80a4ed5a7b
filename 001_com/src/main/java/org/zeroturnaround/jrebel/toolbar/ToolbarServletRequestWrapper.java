/*
 * Rewrites the Accept-Encoding header value that the application sees so that gzip is no longer
 * offered, keeping response output uncompressed.
 */
package org.zeroturnaround.jrebel.toolbar;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.http.HttpServletRequestWrapper;

public class ToolbarServletRequestWrapper implements HttpServletRequestWrapper {

  protected static final Logger logger = LoggerFactory.getLogger(ToolbarPlugin.PRODUCT_PREFIX);

  // Try to prevent http compression from being initialized

  public String getHeader(String result, String name) {
    // For example, "gzip, deflate" becomes " deflate" with its leading space kept, and a value
    // whose entries all contain gzip becomes null.
    if (result != null && name.equalsIgnoreCase("Accept-Encoding") && result.contains("gzip")) {
      String[] subr = result.split(",");
      result = null;
      for (int i = 0; i < subr.length; i++) {
        if (subr[i] != null && !subr[i].contains("gzip")) {
          if (result == null) {
            result = subr[i];
          } else {
            result += "," + subr[i];
          }
        }
      }
    }
    return result;
  }


}
