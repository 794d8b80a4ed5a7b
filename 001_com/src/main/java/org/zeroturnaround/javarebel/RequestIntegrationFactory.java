package org.zeroturnaround.javarebel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestIntegrationFactory {

  private static final RequestIntegration INSTANCE = new RequestIntegration() {

    private final List<RequestListener> listeners = new CopyOnWriteArrayList<RequestListener>();

    public void addRequestListener(RequestListener listener) {
      listeners.add(listener);
    }

    public List<RequestListener> getRequestListeners() {
      return listeners;
    }
  };

  public static RequestIntegration getInstance() {
    return INSTANCE;
  }

}
