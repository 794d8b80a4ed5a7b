/*
 * Collects a base URL, an ordered list of query parameters and an optional timeout, and turns them
 * into either a URL with a query string or a form-encoded body. Providers call urlFor with the
 * HTTP method, and for POST they read the parameters separately through urlEncodedParams.
 */
package org.zeroturnaround.http;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class Request {

  private final String baseUrl;
  /**
   * Keeps insertion order and allows the same key more than once; each pair becomes its own
   * key=value entry.
   */
  private final ArrayList<Pair> params = new ArrayList<Pair>();
  /**
   * Null means no timeout was set, and HttpClientProvider then leaves the client's defaults in
   * place.
   */
  private Integer timeout;

  public static final class Pair {

    final String key;
    final String value;

    public Pair(String key, String value) {
      this.key = key;
      this.value = value;
    }

  }

  public Request(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public Request param(String key, String value) {
    params.add(new Pair(key, value));
    return this;
  }

  public Integer getTimeout() {
    return timeout;
  }

  public void setTimeout(Integer timeout) {
    this.timeout = timeout;
  }

  /**
   * POST gets the bare base URL because its parameters travel in the body; every other method gets
   * them appended as a query string.
   */
  public URL urlFor(String requestMethod) throws MalformedURLException, UnsupportedEncodingException {
    return "POST".equals(requestMethod) ? urlWithoutParams() : urlWithParams();
  }

  public URL urlWithoutParams() throws MalformedURLException {
    return new URL(baseUrl);
  }

  public URL urlWithParams() throws MalformedURLException, UnsupportedEncodingException {
    return params.isEmpty() ? urlWithoutParams() : new URL(baseUrl + "?" + urlEncodedParams());
  }

  /**
   * Each key and value is encoded as UTF-8 form data, and pairs are joined with "&". A null value
   * becomes an empty string, so param("q","a b").param("x", null) yields "q=a+b&x=". With no
   * parameters the result is "".
   */
  public String urlEncodedParams() throws UnsupportedEncodingException {
    StringBuffer buf = new StringBuffer();
    boolean first = true;
    for (Iterator iter = params.iterator(); iter.hasNext(); ) {
      Pair pair = (Pair)iter.next();
      String key = URLEncoder.encode(pair.key, "UTF-8");
      String value = (pair.value == null) ? "" : URLEncoder.encode(pair.value, "UTF-8");
      if (!first) {
        buf.append("&");
      } else {
        first = false;
      }
      buf.append(key).append("=").append(value);
    }
    return buf.toString();
  }

  public boolean hasParams() {
    return !params.isEmpty();
  }

}
