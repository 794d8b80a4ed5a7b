package org.zeroturnaround.javarebel;

import java.util.List;

/**
 * The request listeners that the container integration calls for each request.
 */
public interface RequestIntegration {

  void addRequestListener(RequestListener listener);

  /**
   * The listeners in the order they were added, for the container to call.
   */
  List<RequestListener> getRequestListeners();

}
