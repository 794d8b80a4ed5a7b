package com.talnolio.jrebel.remoting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.util.encoders.Hex;
import org.zeroturnaround.jrebel.remoting.AESCipher;
import org.zeroturnaround.jrebel.remoting.RSAHelper;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingException;

import com.talnolio.jrebel.remoting.event.EventListener;
import com.talnolio.jrebel.remoting.io.RebelFile;
import com.talnolio.jrebel.remoting.io.Source;
import com.talnolio.jrebel.remoting.net.OpType;
import com.talnolio.jrebel.remoting.net.RebelAction;
import com.talnolio.jrebel.remoting.util.IoUtil;

/**
 * One synchronisation of a project with its remote application, over HTTP POSTs to the project's
 * remote URL (the application, where the agent's request integration answers them; see
 * org.zeroturnaround.jrebel.remoting.endpoint.RemotingRequestHandler for the headers).
 * {@link #begin} makes the handshake when the project has a private key and opens a transaction,
 * {@link #addFile} collects changes, {@link #uploadAndCommit} sends them and commits, or rolls
 * back on a failure. Failures are RemotingExceptions with the code of the endpoint, or of the
 * client side: NO_REMOTING (the application does not answer remoting requests), INVALID_URL,
 * IO_EXCEPTION (no connection), CRYPTO_EXCEPTION.
 */
public class Transaction {

  /**
   * In milliseconds. A host that cannot be reached fails as IO_EXCEPTION after 10 s.
   */
  private static final int CONNECT_TIMEOUT = 10000;
  /** Longer than the 30 s a commit may wait for the application's running requests. */
  private static final int READ_TIMEOUT = 60000;

  private final Project project;
  /**
   * Listeners are told in the order they were added.
   */
  private final List<EventListener> listeners = new ArrayList<EventListener>();
  /**
   * Kept in the order of addFile and uploaded in that order.
   */
  private final List<RebelAction> actions = new ArrayList<RebelAction>();
  private RemotingLogger logger;
  /**
   * Set only by the handshake. While null, contents go unencrypted.
   */
  private byte[] sessionKey;
  /**
   * The id BEGIN answers with. While null, rollback sends no ROLLBACK.
   */
  private String transactionId;

  public Transaction(Project project) {
    this.project = project;
  }

  public void addListener(EventListener listener) {
    listeners.add(listener);
  }

  public void setLogger(RemotingLogger logger) {
    this.logger = logger;
  }

  /**
   * Fires synchronizationStarting and transactionStarting before any request. A failure fires
   * finished(false) and synchronizationFinished, then is rethrown, so the caller has nothing to
   * close.
   */
  public void begin() {
    for (EventListener l : listeners) l.synchronizationStarting();
    for (EventListener l : listeners) l.transactionStarting();
    try {
      byte[] privateKey = project.getPrivateKey();
      // The handshake comes before BEGIN, so a failed handshake opens no transaction on the
      // endpoint.
      if (privateKey != null) {
        handshake(privateKey);
      }
      // An answer without x-rebel-transaction leaves transactionId null.
      transactionId = send("BEGIN", new LinkedHashMap<String, String>(), new byte[0])
          .get("x-rebel-transaction");
    } catch (RuntimeException e) {
      // Request failures arrive as unchecked RemotingExceptions and are caught here.
      finish(false);
      throw e;
    }
    for (EventListener l : listeners) l.transactionStarted();
  }

  /**
   * Signs the remoting hash with the private key. The endpoint answers with the session key,
   * hex-encoded in x-rebel-key, which only the private key decrypts.
   */
  private void handshake(byte[] privateKey) {
    try {
      byte[] hash = project.getConf().getRemotingApp().getRemotingHash().getBytes(StandardCharsets.UTF_8);
      Map<String, String> headers = new LinkedHashMap<String, String>();
      headers.put("x-rebel-signature", Hex.toHexString(RSAHelper.sign(hash, privateKey)));
      Map<String, String> answer = send("HANDSHAKE", headers, new byte[0]);
      // A missing x-rebel-key makes Hex.decode throw, and that exception is not wrapped as
      // CRYPTO_EXCEPTION.
      sessionKey = RSAHelper.decrypt(Hex.decode(answer.get("x-rebel-key")), privateKey);
    } catch (GeneralSecurityException e) {
      throw new RemotingException("CRYPTO_EXCEPTION", "Handshake failed: " + e, e);
    }
  }

  /**
   * Adds a change of a file; a file outside the folders of rebel.xml is left out.
   */
  public void addFile(Source source, OpType opType) {
    RebelFile file = project.getConf().getRebelFile(source);
    if (file == null) {
      log("Not in rebel.xml, left out: " + source.getPath());
      return;
    }
    // The same file added twice is uploaded twice.
    RebelAction action = new RebelAction(file, opType);
    actions.add(action);
    for (EventListener l : listeners) l.fileAdded(action);
  }

  /**
   * Uploads the changes and commits. Deletions are sent only when the project deletes files on
   * sync. A failure, or an interrupt between uploads, rolls the transaction back.
   */
  public void uploadAndCommit() throws IOException, InterruptedException {
    // Set once every upload has succeeded. From then on a failure belongs to the commit, and
    // rollback sends no ROLLBACK.
    boolean committing = false;
    try {
      for (RebelAction action : actions) {
        // A skipped deletion fires no listener events. It is skipped before the interrupt test.
        if (action.opType == OpType.fileDeleted && !project.isDeleteFilesOnSync()) {
          log("Deletion not synchronized: " + action.rebelFile);
          continue;
        }
        // Thread.interrupted clears the flag; the thrown exception carries the interrupt on. It is
        // checked only between uploads, never during one.
        if (Thread.interrupted()) {
          throw new InterruptedException("Synchronization interrupted");
        }
        for (EventListener l : listeners) l.fileUploadStarting(action);
        upload(action);
        // Always true here; a failed upload is reported through the rollback events instead.
        for (EventListener l : listeners) l.fileUploaded(action, true);
      }
      committing = true;
      for (EventListener l : listeners) l.commitStarting();
      send("COMMIT", transactionHeader(), new byte[0]);
      for (EventListener l : listeners) l.commited(true);
    } catch (IOException | InterruptedException | RuntimeException e) {
      // All three kinds are rolled back and rethrown unchanged. An Error is not caught and fires
      // neither rollback nor finish.
      rollback(committing);
      throw e;
    }
    // Reached only after COMMIT has been answered without an error.
    finish(true);
  }

  private void upload(RebelAction action) throws IOException {
    // A deletion sends an empty body; with a session key even that is encrypted.
    byte[] content = action.opType == OpType.fileDeleted ? new byte[0]
        : project.getNavigator().read(action.rebelFile.getSource());
    // The whole content is encrypted in memory.
    if (sessionKey != null) {
      try {
        content = AESCipher.encrypt(content, sessionKey);
      } catch (GeneralSecurityException e) {
        throw new RemotingException("CRYPTO_EXCEPTION", "Encryption failed: " + e, e);
      }
    }
    Map<String, String> headers = transactionHeader();
    // The context-relative remote path, e.g. "/WEB-INF/classes/a/A.class".
    headers.put("x-rebel-path", action.rebelFile.getRemotePath());
    // The enum constant's name, e.g. "fileDeleted".
    headers.put("x-rebel-op", action.opType.name());
    send("UPLOAD", headers, content);
  }

  /**
   * Rolls back after a failure; a commit that failed is not rolled back again (the endpoint has
   * closed the transaction).
   */
  private void rollback(boolean committing) {
    // A failed commit is only reported; the endpoint gets no ROLLBACK.
    if (committing) {
      for (EventListener l : listeners) l.commited(false);
    } else if (transactionId != null) {
      for (EventListener l : listeners) l.rollbackStarting();
      boolean ok = false;
      try {
        send("ROLLBACK", transactionHeader(), new byte[0]);
        ok = true;
      } catch (RuntimeException e) {
        // A failed rollback is only logged and reported as rolledBack(false). The caller still
        // sees the original failure.
        log("Rollback failed: " + e.getMessage());
      }
      for (EventListener l : listeners) l.rolledBack(ok);
    }
    // Runs in every branch, so listeners always get synchronizationFinished.
    finish(false);
  }

  /**
   * Always finished before synchronizationFinished.
   */
  private void finish(boolean success) {
    for (EventListener l : listeners) l.finished(success);
    for (EventListener l : listeners) l.synchronizationFinished();
  }

  /**
   * A fresh map each call, because upload adds its own headers to it.
   */
  private Map<String, String> transactionHeader() {
    Map<String, String> headers = new LinkedHashMap<String, String>();
    headers.put("x-rebel-transaction", transactionId);
    return headers;
  }

  /**
   * POSTs one remoting request and gives the answer's headers (lower-case names).
   */
  private Map<String, String> send(String kind, Map<String, String> headers, byte[] body) {
    // A project without a URL fails as INVALID_URL before any connection is made.
    if (project.getRemoteUrl() == null) {
      throw new RemotingException("INVALID_URL", "No remote URL for " + project.getName());
    }
    HttpURLConnection connection;
    try {
      connection = (HttpURLConnection) project.getRemoteUrl().openConnection();
    } catch (Exception e) {
      // A failing openConnection and a non-HTTP URL failing the cast both count as INVALID_URL.
      throw new RemotingException("INVALID_URL", "Invalid URL " + project.getRemoteUrl() + ": " + e, e);
    }
    try {
      connection.setConnectTimeout(CONNECT_TIMEOUT);
      connection.setReadTimeout(READ_TIMEOUT);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("x-rebel-request", kind);
      connection.setRequestProperty("x-rebel-id", project.getConf().getRemotingApp().getRemotingId());
      for (Map.Entry<String, String> header : headers.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      // Sends a Content-Length of the body's size and streams without buffering; an empty body
      // sends 0.
      connection.setFixedLengthStreamingMode(body.length);
      OutputStream out = connection.getOutputStream();
      out.write(body);
      out.close();

      int status = connection.getResponseCode();
      // getInputStream throws for statuses of 400 and up, so those answers are read from the error
      // stream, which may be null.
      InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
      String text = in == null ? "" : new String(IoUtil.readBytes(in), StandardCharsets.UTF_8);
      Map<String, String> answer = new LinkedHashMap<String, String>();
      for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
        // The status line appears in getHeaderFields under a null key.
        if (header.getKey() != null) {
          // Names are lower-cased so lookups do not depend on the server's casing. A repeated
          // header keeps one value.
          answer.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
      }
      String response = answer.get("x-rebel-response");
      // A server that is not a remoting endpoint lacks this header whatever its status, and fails
      // as NO_REMOTING.
      if (response == null) {
        throw new RemotingException("NO_REMOTING", "No remoting at " + project.getRemoteUrl() + " (HTTP " + status + ")");
      }
      if ("ERROR".equals(response)) {
        // The endpoint's error code becomes the exception's code, with the body as its message.
        throw new RemotingException(answer.get("x-rebel-error"), text);
      }
      log(kind + ": " + response);
      return answer;
    } catch (IOException e) {
      // Connect and read timeouts are IOExceptions too.
      throw new RemotingException("IO_EXCEPTION", "No answer from " + project.getRemoteUrl() + ": " + e, e);
    } finally {
      connection.disconnect();
    }
  }

  private void log(String message) {
    if (logger != null) {
      logger.debug(message);
    }
  }
}
