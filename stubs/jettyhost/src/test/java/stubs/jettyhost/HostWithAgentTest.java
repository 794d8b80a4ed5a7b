package stubs.jettyhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnolio.javarebel.integration.RequestIntegrationFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Hex;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.jrebel.remoting.AESCipher;
import org.zeroturnaround.jrebel.remoting.RSAHelper;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingApp;

/**
 * The host example started the way its user starts it, in a JVM of its own with the packed agent
 * (-javaagent, rebel.remoting_plugin=true), serving an application deployed with a
 * rebel-remote.xml; requests go over HTTP through the request integration's filter.
 */
public class HostWithAgentTest {

  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

  private static Process host;
  private static int port;
  private static File app;
  private static final StringBuffer log = new StringBuffer();
  private static KeyPair keys, otherKeys;
  private static RemotingApp remotingApp;

  @BeforeClass public static void start() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    keys = generator.generateKeyPair();
    otherKeys = generator.generateKeyPair();
    app = tmp.newFolder("app");
    File xml = new File(app, "WEB-INF/classes/rebel-remote.xml");
    xml.getParentFile().mkdirs();
    Files.write(xml.toPath(), ("<rebel-remote><id>m</id><key>" + Hex.toHexString(keys.getPublic().getEncoded()) + "</key></rebel-remote>").getBytes("UTF-8"));
    remotingApp = RemotingApp.read(new FileInputStream(xml));

    File home = tmp.newFolder("home");
    String agent = new File(RequestIntegrationFilter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
        "-Drebel.metadata.path=" + new File(home, "meta"), "-Djava.util.prefs.userRoot=" + new File(home, "prefs"),
        "-Drebel.myjrebel.host=127.0.0.1", "-Drebel.usage_reporting=false", "-Drebel.toolbar.disableAnalytics=true",
        "--add-opens", "java.base/java.util=ALL-UNNAMED", "--add-opens", "java.base/java.lang=ALL-UNNAMED",
        "-Drebel.log=true", "-Drebel.log.stdout=true", "-Drebel.remoting_plugin=true", "-javaagent:" + agent,
        "-cp", System.getProperty("java.class.path"), JettyHost.class.getName(), "0", app.getPath())
        .directory(home).redirectErrorStream(true).start();
    final BufferedReader out = new BufferedReader(new InputStreamReader(host.getInputStream(), StandardCharsets.UTF_8));
    Pattern serving = Pattern.compile("on http://127.0.0.1:(\\d+)/");
    for (String line; port == 0 && (line = out.readLine()) != null;) {
      log.append(line).append('\n');
      Matcher m = serving.matcher(line);
      if (m.find()) {
        port = Integer.parseInt(m.group(1));
      }
    }
    assertTrue(log.toString(), port > 0);
    Thread reader = new Thread(() -> {
      try {
        for (String line; (line = out.readLine()) != null;) {
          log.append(line).append('\n');
        }
      } catch (Exception ignore) {
      }
    });
    reader.setDaemon(true);
    reader.start();
  }

  @AfterClass public static void stop() throws Exception {
    host.destroy();
    host.waitFor();
  }

  private static HttpURLConnection post(String kind, byte[] body, String... headers) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("x-rebel-request", kind);
    c.setRequestProperty("x-rebel-id", "m");
    for (int i = 0; i < headers.length; i += 2) {
      c.setRequestProperty(headers[i], headers[i + 1]);
    }
    OutputStream out = c.getOutputStream();
    out.write(body);
    out.close();
    c.getResponseCode();
    return c;
  }

  private static String read(InputStream in) throws Exception {
    StringBuilder text = new StringBuilder();
    for (int b; (b = in.read()) != -1;) {
      text.append((char) b);
    }
    return text.toString();
  }

  /** A handshake signed with the private key of the given pair. */
  private static HttpURLConnection handshake(KeyPair pair) throws Exception {
    byte[] signature = RSAHelper.sign(remotingApp.getRemotingHash().getBytes(StandardCharsets.UTF_8), pair.getPrivate().getEncoded());
    return post("HANDSHAKE", new byte[0], "x-rebel-signature", Hex.toHexString(signature));
  }

  @Test public void thePageComesBackUnchangedWithTheToolbarRefused() throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/index.html").openConnection();
    assertEquals(200, c.getResponseCode());
    assertEquals(JettyHost.PAGE, read(c.getInputStream()));
    for (int i = 0; i < 50 && !log.toString().contains("is allowed: false"); i++) {
      Thread.sleep(100);
    }
    assertTrue(log.toString(), log.toString().contains("Initialized DevToolbar"));
    assertTrue(log.toString(), log.toString().contains("is allowed: false"));
  }

  @Test public void handshakeAnswersTheSessionKeyForThePublicKeyOrTheSignatureError() throws Exception {
    HttpURLConnection c = handshake(keys);
    assertEquals("HANDSHAKE_OK", c.getHeaderField("x-rebel-response"));
    assertEquals(16, RSAHelper.decrypt(Hex.decode(c.getHeaderField("x-rebel-key")), keys.getPrivate().getEncoded()).length);
    c = handshake(otherKeys);
    assertEquals("ERROR", c.getHeaderField("x-rebel-response"));
    assertEquals("ERR_SIGNATURE_ERROR", c.getHeaderField("x-rebel-error"));
  }

  @Test public void commitAndRollbackOfAnUnknownTransaction() throws Exception {
    assertEquals("ERR_COMMIT_FAILED", post("COMMIT", new byte[0], "x-rebel-transaction", "nope").getHeaderField("x-rebel-error"));
    assertEquals("ERR_ROLLBACK_FAILED", post("ROLLBACK", new byte[0], "x-rebel-transaction", "nope").getHeaderField("x-rebel-error"));
  }

  @Test public void beginUploadCommitChangesTheFileInTheApplication() throws Exception {
    File file = new File(app, "WEB-INF/classes/a/A.class");
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), "old".getBytes());
    byte[] key = RSAHelper.decrypt(Hex.decode(handshake(keys).getHeaderField("x-rebel-key")), keys.getPrivate().getEncoded());
    String tx = post("BEGIN", new byte[0]).getHeaderField("x-rebel-transaction");
    assertEquals("OK", post("UPLOAD", AESCipher.encrypt("new".getBytes(), key), "x-rebel-transaction", tx,
        "x-rebel-path", "/WEB-INF/classes/a/A.class", "x-rebel-op", "fileModified").getHeaderField("x-rebel-response"));
    assertEquals("old", new String(Files.readAllBytes(file.toPath())));
    assertEquals("OK", post("COMMIT", new byte[0], "x-rebel-transaction", tx).getHeaderField("x-rebel-response"));
    assertEquals("new", new String(Files.readAllBytes(file.toPath())));
  }
}
