package com.talnolio.javarebel.licensing.licserver2;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talnolio.javarebel.conf.RebelConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LeaseManagerNotificationTest {

  @Test
  public void lostSeatIsToldToTheIde() throws Exception {
    // Capacity 1: a second notification would make add throw inside the handler.
    final BlockingQueue<String> received = new ArrayBlockingQueue<String>(1);
    // Loopback on port 0, a free port. The real port is read back after binding.
    HttpServer ide = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    ide.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws java.io.IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
          body.write(b);
        }
        received.add(ex.getRequestMethod() + " " + body);
        // A length of -1 sends no response body.
        ex.sendResponseHeaders(200, -1);
        ex.close();
      }
    });
    ide.start();
    try {
      System.setProperty("rebel.notification.url", "http://127.0.0.1:" + ide.getAddress().getPort());
      // Re-read, so the notification URL set just above takes effect.
      RebelConfiguration.initialize();
      LeaseManager.getInstance().notifyLS2LeaseUpdateFailed();
      // Form-encoded: spaces become + and ! becomes %21. On timeout, poll gives null and the
      // assertion fails instead of hanging.
      assertEquals("POST title=License+server+licensing+has+become+unavailable%21"
          + "&message=Failed+to+update+the+seat+with+license+server.&level=WARN&type=license_server2",
          received.poll(10, TimeUnit.SECONDS));
    }
    finally {
      ide.stop(0);
    }
  }
}
