package org.zeroturnaround.jrebel.remoting.endpoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.javarebel.RebelServletContext;
import org.zeroturnaround.javarebel.integration.util.RequestBlockingUtil;
import org.zeroturnaround.javarebel.integration.util.RequestCountingUtil;
import org.zeroturnaround.jrebel.remoting.RSAHelper;

public class RemotingRequestHandlerTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static KeyPair keys, otherKeys;
  private RebelServletContext ctx;
  /**
   * This is built with each test instance, which JUnit creates after generateKeys has run, so keys
   * is already set here.
   */
  private final RemotingApp app = new RemotingApp("m", keys.getPublic().getEncoded());

  @BeforeClass public static void generateKeys() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    keys = generator.generateKeyPair();
    otherKeys = generator.generateKeyPair();
  }

  private RemotingResponse send(RemotingApp app, String kind, byte[] body, String... headers) {
    Map<String, String> map = new HashMap<String, String>();
    map.put("x-rebel-request", kind);
    map.put("x-rebel-id", "m");
    // Extra headers come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException
    // on the last name.
    for (int i = 0; i < headers.length; i += 2) {
      map.put(headers[i], headers[i + 1]);
    }
    // There is one context per test, mapping each path under the temporary folder. Later sends
    // reuse it, so commitWaitsForRunningRequests counts and blocks requests on the same context
    // the commit sees.
    if (ctx == null) {
      final File root = tmp.getRoot();
      ctx = path -> new File(root, path).getPath();
    }
    return new RemotingRequestHandler(ctx, app, map, body).execute();
  }

  /**
   * This is the hex of an RSA signature over the app's remoting hash in UTF-8. Signing with
   * otherKeys gives ERR_SIGNATURE_ERROR.
   */
  private static String signature(KeyPair pair, RemotingApp app) throws Exception {
    return Hex.toHexString(RSAHelper.sign(app.getRemotingHash().getBytes(StandardCharsets.UTF_8), pair.getPrivate().getEncoded()));
  }

  private static void assertError(String code, RemotingResponse response) {
    assertEquals("ERROR", response.getHeaders().get("x-rebel-response"));
    assertEquals(code, response.getHeaders().get("x-rebel-error"));
  }

  @Test public void handshakeAnswersTheRegisteredKeyEncryptedForThePublicKey() throws Exception {
    RemotingResponse response = send(app, "HANDSHAKE", new byte[0], "x-rebel-signature", signature(keys, app));
    assertEquals("HANDSHAKE_OK", response.getHeaders().get("x-rebel-response"));
    byte[] key = RSAHelper.decrypt(Hex.decode(response.getHeaders().get("x-rebel-key")), keys.getPrivate().getEncoded());
    assertArrayEquals(RemotingRequestHandler.getSymmetricKey("m"), key);
  }

  @Test public void handshakeErrors() throws Exception {
    assertError("ERR_SIGNATURE_ERROR", send(app, "HANDSHAKE", new byte[0], "x-rebel-signature", signature(otherKeys, app)));
    assertError("ERR_ENCRYPTION_NOT_ENABLED", send(new RemotingApp("m", null), "HANDSHAKE", new byte[0], "x-rebel-signature", "00"));
    assertError("ERR_MISSING_DEPLOYMENT_ID", send(null, "HANDSHAKE", new byte[0]));
    // send always names x-rebel-id m, so an app with the id other does not match it.
    assertError("ERR_UNKNOWN_REBEL_ID", send(new RemotingApp("other", null), "BEGIN", new byte[0]));
    assertError("ERR_OLD_VERSION", send(app, "SOMETHING_NEW", new byte[0]));
  }

  @Test public void unknownOrMissingTransactions() {
    assertError("ERR_COMMIT_FAILED", send(app, "COMMIT", new byte[0], "x-rebel-transaction", "nope"));
    assertError("ERR_ROLLBACK_FAILED", send(app, "ROLLBACK", new byte[0], "x-rebel-transaction", "nope"));
    assertError("ERR_MISSING_TRANSACTION_ID", send(app, "COMMIT", new byte[0]));
  }

  @Test public void uploadOfAnEncryptingAppNeedsAHandshake() {
    // This uses a separate id because symmetric keys are looked up by id, and the handshake test
    // stores one for m.
    RemotingApp fresh = new RemotingApp("m-fresh", keys.getPublic().getEncoded());
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("x-rebel-request", "BEGIN");
    headers.put("x-rebel-id", "m-fresh");
    String tx = new RemotingRequestHandler(null, fresh, headers, new byte[0]).execute().getHeaders().get("x-rebel-transaction");
    headers.put("x-rebel-request", "UPLOAD");
    headers.put("x-rebel-transaction", tx);
    headers.put("x-rebel-path", "/a.txt");
    headers.put("x-rebel-op", "fileAdded");
    assertError("ERR_MISSING_SESSION_ID", new RemotingRequestHandler(null, fresh, headers, new byte[16]).execute());
  }

  /** A commit blocks new requests, waits for the running ones, writes the files and unblocks. */
  @Test public void commitWaitsForRunningRequests() throws Exception {
    RemotingApp plain = new RemotingApp("m", null);
    String tx = send(plain, "BEGIN", new byte[0]).getHeaders().get("x-rebel-transaction");
    send(plain, "UPLOAD", "new".getBytes(), "x-rebel-transaction", tx, "x-rebel-path", "/WEB-INF/classes/A.class", "x-rebel-op", "fileModified");
    File target = new File(tmp.getRoot(), "WEB-INF/classes/A.class");

    CountDownLatch finish = new CountDownLatch(1);
    Thread request = new Thread(() -> {
      RequestCountingUtil.requestStarted(ctx);
      try {
        finish.await(5, TimeUnit.SECONDS);
      } catch (InterruptedException ignore) {
      }
      RequestCountingUtil.requestFinished(ctx);
    });
    request.start();
    // Wait until the request is counted. Before that, the commit could find nothing running and
    // write at once.
    while (RequestCountingUtil.getRunning(ctx) == 0) {
      Thread.sleep(10);
    }
    final RemotingResponse[] committed = new RemotingResponse[1];
    Thread commit = new Thread(() -> committed[0] = send(plain, "COMMIT", new byte[0], "x-rebel-transaction", tx));
    commit.start();
    // The commit must still be waiting after 300 ms: requests are blocked and the file is not yet
    // written.
    commit.join(300);
    assertTrue(RequestBlockingUtil.isBlocked(ctx));
    assertFalse(target.exists());

    finish.countDown();
    commit.join(5000);
    assertEquals("OK", committed[0].getHeaders().get("x-rebel-response"));
    assertEquals("new", new String(Files.readAllBytes(target.toPath())));
    assertFalse(RequestBlockingUtil.isBlocked(ctx));
    // The commit ended the transaction, so naming it again fails.
    assertError("ERR_COMMIT_FAILED", send(plain, "COMMIT", new byte[0], "x-rebel-transaction", tx));
  }
}
