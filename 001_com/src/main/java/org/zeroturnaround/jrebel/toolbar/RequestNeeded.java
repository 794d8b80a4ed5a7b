package org.zeroturnaround.jrebel.toolbar;

import javax.servlet.http.HttpServletRequest;

/** Interface to mark stuff that needs the current request */
public interface RequestNeeded {

  /**
   * Supplies the request currently being handled to the implementor.
   */
  public void setCurrentRequest(HttpServletRequest req);
}
