package org.zeroturnaround.jrebel.toolbar.components;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * One part of the toolbar, answering the toolbar requests whose first segment after the request
 * key names it.
 */
public abstract class ToolbarComponent {

  protected static final Logger logger = LoggerFactory.getLogger("Toolbar");

  /**
   * A failure is logged and answered with status 500.
   */
  public void handle(HttpServletRequest req, HttpServletResponse resp, String[] params) {
    try {
      doHandle(req, resp, params);
    }
    catch (Exception e) {
      // Exceptions from doHandle never reach the container. Errors are not caught and still do.
      logger.error(e);
      // Output that doHandle already wrote stays. Once the response is committed, the status no
      // longer changes.
      resp.setStatus(500);
    }
  }

  /**
   * @param params the URL's segments after the request key; params[0] is the component's name
   */
  protected abstract void doHandle(HttpServletRequest req, HttpServletResponse resp, String[] params) throws Exception;

}
