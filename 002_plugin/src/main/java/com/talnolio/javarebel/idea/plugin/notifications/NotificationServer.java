/*
 * Per-project component that runs a loopback-only listener on a free port. It accepts one
 * connection at a time, reads an HTTP-style request, passes the body to NotificationProtocol and
 * answers with a bare 200 status line. initComponent must run before projectOpened, because it
 * creates the executor and the protocol used by the listener thread. projectClosed clears run and
 * closes the socket, so a blocked accept() fails and the thread exits. getPort() returns 0 until
 * binding succeeds and again after a failed bind.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class NotificationServer implements ProjectComponent {

  private Log log = LoggerManager.getInstance().getLogger("Notifications");

  private NotificationProtocol protocol;
  private Project project;
  private Executor executor;
  private ServerSocket serverSocket = null;
  /**
   * volatile because projectClosed writes these on another thread while the listener loop reads
   * them.
   */
  private volatile boolean run = true;
  private volatile int port = 0;

  public NotificationServer(Project project) {
    this.project = project;
  }

  private Runnable getRunnable() {
    return new Runnable() {
      public void run() {
        try {
          // Port 0 lets the operating system choose a free port, 50 is the backlog, and
          // getByName(null) gives the loopback address.
          serverSocket = new ServerSocket(0, 50, InetAddress.getByName(null));
          port = serverSocket.getLocalPort();
          log.log("Using port " + port + " for notification server.");
        } catch (Exception e) {
          log.error("Couldn't listen on port " + port + ". Cause:");
          log.error(e);
          port = 0;
          // Clearing run skips the accept loop, so the thread ends at once.
          run = false;
        }
        while (run) {
          Socket clientSocket = null;
          try {
            clientSocket = serverSocket.accept();
          } catch (SocketException e) {
            // Closing the socket in projectClosed lands here; the loop then rechecks run and
            // exits.
            log.log("Notification server socket interrupted: " + e.getMessage());
            continue;
          } catch (IOException e) {
            log.error(e);
            continue;
          }
          try {
            // Each client is handled on the listener thread, so a slow client delays the next
            // accept.
            communicate(clientSocket);
          } catch (IOException e) {
            log.error(e);
          }
        }
      }
    };
  }

  private void communicate(Socket clientSocket) throws IOException {
    PrintWriter out = null;
    BufferedReader in = null;
    try {
      out = new PrintWriter(clientSocket.getOutputStream(), true);
      in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

      String post = readData(in);
      protocol.processInput(post);

      // The 200 line is sent after processing, whether or not the protocol accepted the input.
      respond(out);
    } finally {
      if (out != null) {
        out.close();
      }
      if (in != null) {
        in.close();
      }
      clientSocket.close();
    }
  }

  private void respond(PrintWriter out) {
    out.write("HTTP/1.1 200 OK\n");
    out.flush();
  }

  private String readData(BufferedReader in) throws IOException {
    StringBuilder post = new StringBuilder();
    String inputLine;
    boolean read = false;
    int content = 0;
    while ((inputLine = in.readLine()) != null) {
      // All digits on the header line are joined, so "Content-Length: 42" gives 42.
      if (!read && inputLine.toLowerCase().startsWith("content-length")) {
        content = Integer.parseInt(inputLine.replaceAll("\\D+", ""));
      }
      // Any line containing a letter or digit is treated as a header and skipped; the first line
      // without one, normally the blank separator, starts the body.
      if (inputLine.matches(".*[\\p{Alnum}].*")) {
        continue;
      } else {
        // here goes after an empty line
        for (int i = 0; i < content; ) {
          // The body is read char by char until Content-Length is reached or the stream ends.
          int c = in.read();
          if (c < 0) {
            break;
          }
          post.append(Character.toChars(c));
          // Counts bytes to match Content-Length: a surrogate counts as 2, and any other char
          // counts its length in the default charset, so "é" counts as 2 under UTF-8.
          i += Character.isHighSurrogate((char) c) || Character.isLowSurrogate((char) c)
              ? 2 : String.valueOf((char) c).getBytes().length;
        }
        // Stops after the body so the reader does not wait for more lines from a client that keeps
        // the connection open.
        break;
      }
    }
    return post.toString();
  }

  public void projectOpened() {
    // Runs on the single executor thread created in initComponent.
    executor.execute(getRunnable());
  }

  public void projectClosed() {
    protocol = null;
    project = null;
    run = false;
    try {
      serverSocket.close();
    } catch (IOException e) {
    }
  }

  public void initComponent() {
    executor = Executors.newSingleThreadExecutor();
    protocol = new NotificationProtocol(project);
  }

  public void disposeComponent() {
  }

  @NotNull
  public String getComponentName() {
    return "NotificiationServer";
  }

  public int getPort() {
    return port;
  }
}
