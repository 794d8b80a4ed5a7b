package org.zeroturnaround.javarebel;

/**
 * Told of each request that the application's container serves. The container first calls
 * rawRequest on every listener; a listener that returns true has answered the request itself and
 * the container stops there. Otherwise it calls beforeRequest, serves the request, and calls
 * requestFinally at the end.
 */
public interface RequestListener {

  boolean rawRequest(Object context, Object request, Object response);

  void beforeRequest();

  void requestFinally();

}
