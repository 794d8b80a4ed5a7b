package org.zeroturnaround.http;

/**
 * Status code and body (decoded as UTF-8) of an HTTP response.
 */
public class Response {

  public final int statusCode;

  public final String body;

  public Response(int statusCode, String body) {
    this.statusCode = statusCode;
    this.body = body;
  }

}
