package org.zeroturnaround.javarebel;

/**
 * The agent's view of one web application's servlet context. The request integration hands the
 * same instance for every request of a context, so it serves as the key (and lock) of per-context
 * state such as request blocking and counting.
 */
public interface RebelServletContext {

  /**
   * The file-system path of a context-relative path ("/WEB-INF/classes/A.class"), as
   * ServletContext.getRealPath gives it; null when the context is not an exploded folder.
   */
  String getRealPath(String path);

}
