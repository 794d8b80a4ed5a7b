package org.zeroturnaround.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpTest {

  private static HttpServer server;
  private static String base;

  /** Answers 201 with "METHOD URI BODY", and 204 with no content to /gone. */
  @BeforeClass
  public static void start() throws Exception {
    // Loopback on port 0, a free port, read back into base.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws java.io.IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
          body.write(b);
        }
        if (ex.getRequestURI().getPath().equals("/gone")) {
          // A length of -1 sends no body, and the client must still give an empty string.
          ex.sendResponseHeaders(204, -1);
          ex.close();
          return;
        }
        // Echoes method, URI with its query, and body, separated by spaces. A GET's empty body
        // leaves a trailing space.
        byte[] answer = (ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body).getBytes("UTF-8");
        ex.sendResponseHeaders(201, answer.length);
        OutputStream out = ex.getResponseBody();
        out.write(answer);
        out.close();
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  private static void assertAnswers(Http http, String url, String pathSeen) throws Exception {
    // Parameter values are URL-encoded: 1 2 becomes 1+2.
    Response get = http.get(new Request(url).param("a", "1 2"));
    assertEquals(201, get.statusCode);
    assertEquals("GET " + pathSeen + "?a=1+2 ", get.body);
    // On POST the parameters go in the body, not the query. A null value is sent empty, as b=.
    assertEquals("POST " + pathSeen + " a=1+2&b=", http.post(new Request(url).param("a", "1 2").param("b", null)).body);
    assertEquals("DELETE " + pathSeen + " ", http.delete(new Request(url)).body);
  }

  @Test
  public void eachStrategyGetsStatusAndBody() throws Exception {
    assertAnswers(Http.withStrategy(Http.STRATEGY_NO_PROXY), base + "/x", "/x");
    assertAnswers(Http.withStrategy(Http.STRATEGY_NATIVE_PROXY), base + "/x", "/x");
    assertAnswers(Http.withStrategy(Http.STRATEGY_BASIC_PROXY), base + "/x", "/x");
    Response gone = Http.withStrategy(Http.STRATEGY_NO_PROXY).delete(new Request(base + "/gone"));
    assertEquals(204, gone.statusCode);
    assertEquals("", gone.body);
  }

  @Test
  public void basicStrategyGoesThroughTheJvmProxy() throws Exception {
    System.setProperty("http.proxyHost", "127.0.0.1");
    // Points the JVM's proxy at the test server itself.
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    try {
      // the test server plays the proxy: it sees the full URL of a host that does not exist
      assertAnswers(Http.withStrategy(Http.STRATEGY_BASIC_PROXY), "http://proxied.invalid/y", "http://proxied.invalid/y");
    }
    finally {
      // Cleared in finally, so later tests in this JVM do not go through a proxy.
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
    }
  }

  @Test(expected = IllegalArgumentException.class)
  public void unknownStrategyIsRefused() {
    // A name other than the known strategies is refused.
    Http.withStrategy("system");
  }
}
