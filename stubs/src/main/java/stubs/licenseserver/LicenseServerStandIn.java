/*
 * Stand-in for the licence servers (license server 1, license server 2) and the subscription
 * server: a small HTTP server on loopback that answers every request of their clients with a
 * refusal in the form the clients parse. It never grants anything.
 *
 * Start: java -cp stubs/target/stubs-1.0-SNAPSHOT.jar stubs.licenseserver.LicenseServerStandIn [port]
 */
package stubs.licenseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LicenseServerStandIn {

  public static void main(String[] args) throws IOException {
    HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("Licence server stand-in (always refuses) on http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        while (in.read() != -1) {
          // the request's content does not change the answer
        }
        // Only the path picks the answer; method, headers and body are ignored, so no credentials
        // are ever checked.
        String path = exchange.getRequestURI().getPath();
        String answer = refusal(path);
        System.out.println(exchange.getRequestMethod() + " " + path + (answer == null ? " -> 404" : " -> refused"));
        byte[] body = (answer == null ? "not found" : answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    server.start();
    return server;
  }

  /**
   * The refusal for the request path, as the client of that server reads it; null for a path no
   * client uses.
   */
  static String refusal(String path) {
    if (path.contains("/jrebel/")) {
      // license server 2: every API action answers with a status code other than SUCCESS
      return "{\"statusCode\":\"INVALID_CREDENTIALS\"}";
    }
    if (path.endsWith("/headless/heartbeat")) {
      // license server 1: status NOT_ENOUGH_SEATS (text as a byte list) and no signature
      return "{\"status\":\"" + byteList("NOT_ENOUGH_SEATS") + "\",\"signature\":\"[]\"}";
    }
    if (path.endsWith("/headless/subscription-token")) {
      return "{\"resultCode\":\"responseStatusInvalidAuthenticationToken\"}";
    }
    if (path.endsWith("/headless/statistics-heartbeat")) {
      return "{\"status\":\"USER_NOT_FOUND\"}";
    }
    return null;
  }

  private static String byteList(String text) {
    StringBuilder sb = new StringBuilder("[");
    for (byte b : text.getBytes()) {
      sb.append(sb.length() > 1 ? "," : "").append(b);
    }
    return sb.append("]").toString();
  }

}
