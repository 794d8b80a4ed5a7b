package com.talnolio.jrebel.remoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.javarebel.RebelServletContext;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingApp;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingException;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingRequestHandler;

import com.talnolio.jrebel.remoting.configuration.ProjectImpl;
import com.talnolio.jrebel.remoting.configuration.builders.ConfigurationBuilder;
import com.talnolio.jrebel.remoting.event.EventListener;
import com.talnolio.jrebel.remoting.io.FileSource;
import com.talnolio.jrebel.remoting.io.FileSystemBasedNavigator;
import com.talnolio.jrebel.remoting.net.OpType;
import com.talnolio.jrebel.remoting.util.RebelRemoteEditor;

/**
 * The client library against the endpoint, over HTTP to a web application in Jetty on loopback
 * whose servlet hands remoting requests to RemotingRequestHandler.
 */
public class TransactionTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Generated once for the class. otherKeys does not match the public key the application is
   * deployed with.
   */
  private static KeyPair keys, otherKeys;
  private File module, app;
  private Server jetty;
  private int port;
  private ProjectImpl project;
  private final List<String> events = new ArrayList<String>();

  @BeforeClass public static void generateKeys() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    keys = generator.generateKeyPair();
    otherKeys = generator.generateKeyPair();
  }

  @Before public void setUp() throws Exception {
    module = tmp.newFolder("module");
    app = tmp.newFolder("app");
    new File(module, "out").mkdir();
    // "out" is resolved against the module folder and the web folder is absolute. Per the tests,
    // out maps to WEB-INF/classes and web to the application root.
    write(new File(module, "rebel.xml"), "<application xmlns=\"http://www.talnolio.com\">"
        + "<classpath><dir name=\"out\"/></classpath>"
        + "<web><link target=\"/\"><dir name=\"" + new File(module, "web") + "\"/></link></web></application>");
    RebelRemoteEditor editor = new RebelRemoteEditor();
    // Id "m" must equal the project name set below. The public key pairs with the private key
    // given to the project.
    editor.setId("m");
    editor.setPublicKey(keys.getPublic().getEncoded());
    editor.generateXml(new FileOutputStream(new File(module, "rebel-remote.xml")), true);

    // the application is deployed with the same rebel-remote.xml
    final RemotingApp remotingApp = RemotingApp.read(Files.newInputStream(new File(module, "rebel-remote.xml").toPath()));
    // Resolves an application path to a file under app, the way a servlet container's real path
    // would.
    final RebelServletContext ctx = path -> new File(app, path).getPath();
    ServletContextHandler context = new ServletContextHandler();
    context.setContextPath("/app");
    context.addServlet(new ServletHolder(new HttpServlet() {
      @Override protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // handle returns false for requests that are not remoting requests, which then get an
        // ordinary page.
        if (!RemotingRequestHandler.handle(ctx, remotingApp, req, resp)) {
          resp.getWriter().write("a page of the application");
        }
      }
    }), "/*");
    // Loopback on port 0 keeps the server local and lets the system choose the port.
    jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
    jetty.setHandler(context);
    jetty.start();
    // The bound port is known only after start.
    port = jetty.getConnectors()[0].getLocalPort();

    File moduleXml = new File(module, "rebel.xml");
    ConfigurationBuilder builder = new ConfigurationBuilder(new FileSource(module.getPath(), moduleXml),
        new FileSource(module.getPath(), new File(module, "rebel-remote.xml")), module, tmp.getRoot());
    project = new ProjectImpl(new FileSystemBasedNavigator(module, null), builder.build(), null);
    project.setName("m");
    // The URL must end in the "/app/" context path, or the requests miss the servlet.
    project.setRemoteUrl(new URL("http://127.0.0.1:" + port + "/app/"));
    project.setPrivateKey(keys.getPrivate().getEncoded());
  }

  @After public void tearDown() throws Exception {
    jetty.stop();
  }

  private static File write(File file, String text) throws IOException {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }

  private static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  /**
   * Each call uses its own transaction, but all of them log to the same events list.
   */
  private void sync(OpType op, String... paths) throws Exception {
    Transaction tx = new Transaction(project);
    tx.addListener((EventListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { EventListener.class },
        (proxy, method, args) -> events.add(method.getName() + (args != null && args[args.length - 1] instanceof Boolean ? "(" + args[args.length - 1] + ")" : ""))));
    tx.begin();
    for (String path : paths) {
      tx.addFile(new FileSource(path, new File(module, path)), op);
    }
    // Throws on failure, and the events logged up to then stay in the list.
    tx.uploadAndCommit();
  }

  /**
   * Syncs a modified A.class and expects a RemotingException whose error code has the given enum
   * name.
   */
  private void assertSyncFails(String code) throws Exception {
    try {
      sync(OpType.fileModified, "/out/a/A.class");
      fail();
    } catch (RemotingException e) {
      assertEquals(code, e.getErrorCode().name());
    }
  }

  @Test public void syncWritesChangedFilesIntoTheApplication() throws Exception {
    write(new File(module, "out/a/A.class"), "class v2");
    write(new File(module, "web/index.html"), "<p>v2</p>");
    // src is not mapped in rebel.xml, so this file must not reach the application.
    write(new File(module, "src/a/A.java"), "outside rebel.xml");
    sync(OpType.fileModified, "/out/a/A.class", "/web/index.html", "/src/a/A.java");
    assertEquals("class v2", read(new File(app, "WEB-INF/classes/a/A.class")));
    assertEquals("<p>v2</p>", read(new File(app, "index.html")));
    assertFalse(new File(app, "src").exists());
    assertTrue(events.contains("commited(true)"));
  }

  @Test public void wrongKeyIsRefusedWithTheSignatureError() throws Exception {
    write(new File(module, "out/a/A.class"), "class v2");
    // The signature is made with a key that does not pair with the deployed public key.
    project.setPrivateKey(otherKeys.getPrivate().getEncoded());
    assertSyncFails("ERR_SIGNATURE_ERROR");
    // A refused sync writes nothing.
    assertFalse(new File(app, "WEB-INF/classes/a/A.class").exists());
  }

  @Test public void deletionsAreSentOnlyWhenDeletingFilesOnSync() throws Exception {
    File deployed = write(new File(app, "WEB-INF/classes/a/A.class"), "class v1");
    // Without setDeleteFilesOnSync, the deletion is not sent and the deployed file stays.
    sync(OpType.fileDeleted, "/out/a/A.class");
    assertTrue(deployed.exists());
    project.setDeleteFilesOnSync(true);
    sync(OpType.fileDeleted, "/out/a/A.class");
    assertFalse(deployed.exists());
  }

  @Test public void failedUploadRollsBack() throws Exception {
    write(new File(module, "out/a/A.class"), "class v2");
    try {
      // Gone.class does not exist, so reading it fails mid-upload. A.class from the same
      // transaction must then not remain: the transaction rolls back and finishes with false.
      sync(OpType.fileModified, "/out/a/A.class", "/out/a/Gone.class");
      fail();
    } catch (FileNotFoundException expected) {
    }
    assertTrue(events.contains("rolledBack(true)"));
    assertTrue(events.contains("finished(false)"));
    assertFalse(new File(app, "WEB-INF/classes/a/A.class").exists());
  }

  @Test public void noEndpointAndNoServer() throws Exception {
    write(new File(module, "out/a/A.class"), "class v2");
    // This path is outside the /app context, so the server answers but not through the endpoint.
    project.setRemoteUrl(new URL("http://127.0.0.1:" + port + "/not-the-app/"));
    assertSyncFails("NO_REMOTING");
    // With the server stopped, the connection itself fails.
    jetty.stop();
    assertSyncFails("IO_EXCEPTION");
  }
}
