package com.talnolio.javarebel.idea.plugin.remoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.talnolio.javarebel.idea.plugin.actions.JRebelFacetAction;
import com.talnolio.javarebel.idea.plugin.actions.SynchronizeProjectAction;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.remoting.exceptions.NothingToSynchronizeException;
import com.talnolio.javarebel.idea.plugin.xml.Projects;
import com.talnolio.jrebel.remoting.io.FileSource;
import com.talnolio.jrebel.remoting.io.RebelFile;
import com.talnolio.jrebel.remoting.net.OpType;
import com.talnolio.jrebel.remoting.net.RebelAction;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.event.HyperlinkListener;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.javarebel.RebelServletContext;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingApp;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingRequestHandler;

/**
 * "Synchronize" on a module with remoting enabled, through SynchronizationService, RemotingComponent
 * and RemotingEngine, against the endpoint in a web application in Jetty on loopback. The results
 * are read from the host's event log (standard output in the stand-in) and its balloons.
 */
public class RemotingSyncTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * web is the module folder in the project, and app is the folder the deployed application's
   * files live in.
   */
  private File web, app;
  private Server jetty;
  private ProjectImpl project;
  private Module module;
  private final BlockingQueue<String> balloons = new LinkedBlockingQueue<String>();
  private RemotingComponent component;
  /** The rebel-remote.xml the application is deployed with. */
  private volatile RemotingApp deployed;
  /**
   * Standard output is swapped for this buffer in setUp, and the host's event-log entries are read
   * from it.
   */
  private final ByteArrayOutputStream eventLog = new ByteArrayOutputStream();
  private PrintStream stdout;

  @Before public void setUp() throws Exception {
    File folder = tmp.newFolder("shop");
    web = new File(folder, "web");
    new File(web, "src/main/java").mkdirs();
    new File(web, "src/main/webapp").mkdirs();
    new File(web, "pom.xml").createNewFile();
    new File(web, "web.iml").createNewFile();
    new File(folder, "admin/src").mkdirs();
    new File(folder, "admin/admin.iml").createNewFile();
    app = tmp.newFolder("app");

    // Maps a path inside the application to a file under app, so synchronized files land there.
    final RebelServletContext ctx = path -> new File(app, path).getPath();
    ServletContextHandler context = new ServletContextHandler();
    context.setContextPath("/app");
    context.addServlet(new ServletHolder(new HttpServlet() {
      @Override protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Requests the remoting handler does not take get an ordinary page. deployed is read on
        // every request, so a test can swap the key after startup.
        if (!RemotingRequestHandler.handle(ctx, deployed, req, resp)) {
          resp.getWriter().write("a page of the application");
        }
      }
    }), "/*");
    // Port 0 takes any free port on loopback. The real one is read from the connector after start.
    jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
    jetty.setHandler(context);
    jetty.start();

    project = Projects.open(folder);
    ((ApplicationImpl) ApplicationManager.getApplication()).registerComponent(JBPopupFactory.class, new JBPopupFactory() {
      @Override
      public BalloonBuilder createHtmlTextBalloonBuilder(String html, Icon icon, Color fill, HyperlinkListener listener) {
        balloons.add(html);
        return super.createHtmlTextBalloonBuilder(html, icon, fill, listener);
      }
    });
    module = Projects.module(project, "web");
    // The facet points at the "/app/" context on the port Jetty actually bound.
    JRebelFacetAction.createFacet(module).getConfiguration()
        .setUrl("http://127.0.0.1:" + jetty.getConnectors()[0].getLocalPort() + "/app/");
    // After initRemoting the module has src/main/resources/rebel-remote.xml. Reading it as the
    // deployed config gives the application the same key as the module.
    RemotingUtils.getInstance(module).initRemoting(false);
    try (FileInputStream in = new FileInputStream(new File(web, "src/main/resources/rebel-remote.xml"))) {
      deployed = RemotingApp.read(in);
    }
    component = module.getComponent(RemotingComponent.class);

    // Swapped last, so setup output still goes to the console. tearDown restores it.
    stdout = System.out;
    System.setOut(new PrintStream(eventLog, true));
  }

  @After public void tearDown() throws Exception {
    System.setOut(stdout);
    jetty.stop();
  }

  /** A changed class, as the file watch hands it to the module's pending actions. */
  private void changeClass(String text) throws Exception {
    // The bytes written here are compared with the synchronized copy afterwards.
    File file = new File(web, "target/classes/a/A.class");
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    // The path is relative to the module root with a leading "/", and it is what the sync log
    // lists.
    RebelFile changed = IDEAProjectBuilder.build(module, new Logger(module)).getConf()
        .getRebelFile(new FileSource("/target/classes/a/A.class", file));
    // Queued as a modification. The list counts pending changes: 0 after a successful sync, 1
    // after a refused one.
    component.getActionList().add(new RebelAction(changed, OpType.fileModified), false);
  }

  /** Waits for the event-log entry that holds the text and gives the log so far. */
  private String awaitEvent(String text) throws Exception {
    // Polls every 50 ms for up to 20 s, then fails with the whole log.
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      String log = eventLog.toString("UTF-8");
      if (log.contains(text)) {
        return log;
      }
    }
    fail("No event '" + text + "' in:\n" + eventLog.toString("UTF-8"));
    // Not reached, because fail throws.
    return null;
  }

  @Test public void changedClassIsSynchronizedIntoTheApplication() throws Exception {
    changeClass("class v2");
    // Synchronization runs in the background, so its result is awaited in the event log.
    SynchronizationService.create(component);
    String log = awaitEvent("web synchronized with http://127.0.0.1:");
    assertTrue(log, log.contains("Synchronized 1 file: \n/target/classes/a/A.class"));
    // The class lands at WEB-INF/classes under the application folder.
    assertEquals("class v2", new String(Files.readAllBytes(new File(app, "WEB-INF/classes/a/A.class").toPath()), "UTF-8"));
    // A successful sync empties the pending list.
    assertEquals(0, component.getActionList().get().size());
  }

  @Test public void keyTheApplicationDoesNotKnowIsRefused() throws Exception {
    // A fresh RSA key that the module does not hold, so the signatures cannot match.
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    // Replaced after setUp, which works because the servlet reads deployed per request.
    deployed = new RemotingApp("web", generator.generateKeyPair().getPublic().getEncoded());
    changeClass("class v2");
    SynchronizationService.create(component);
    String popup = balloons.poll(20, TimeUnit.SECONDS);
    assertTrue(popup, popup.startsWith("web: Probable cause: Signatures did not match."));
    // A refused sync writes nothing and leaves the change pending.
    assertFalse(new File(app, "WEB-INF/classes/a/A.class").exists());
    assertEquals(1, component.getActionList().get().size());
  }

  @Test public void nothingChangedSaysNothingToSynchronize() throws Exception {
    changeClass("class v2");
    SynchronizationService.create(component);
    awaitEvent("web synchronized with");
    // Second sync, with nothing new pending.
    SynchronizationService.create(component);
    awaitEvent("web - Nothing to synchronize");
    try {
      // Called directly, synchronize throws NothingToSynchronizeException instead of logging.
      component.synchronize();
      fail();
    } catch (NothingToSynchronizeException expected) {
    }
  }

  @Test public void projectSynchronizationEndsWithOneResultPerModule() throws Exception {
    // "admin" is ready to remote but has neither rebel.xml nor rebel-remote.xml: its engine can't start
    JRebelFacet admin = JRebelFacetAction.createFacet(Projects.module(project, "admin"));
    admin.getConfiguration().setRemotingEnabled(true);
    // Any URL will do, because admin fails before connecting.
    admin.getConfiguration().setUrl("http://127.0.0.1:1/app/");
    changeClass("class v2");
    // Synchronizes every remoting module. A single summary balloon counts web's success and
    // admin's error.
    new SynchronizeProjectAction().actionPerformed(new AnActionEvent(project));
    String summary = balloons.poll(20, TimeUnit.SECONDS);
    assertEquals("1 of 2 modules synchronized<br/>Errors occurred.<br/><br/>Results:<br/>Synchronized: 1<br/>Errors: 1", summary);
    // After the summary, the result manager no longer waits for module results.
    assertFalse(SyncResultManager.getInstance(project).isWaitingForResults());
  }

  @Test public void serverThatIsNotThereGivesTheConnectionError() throws Exception {
    // Stopped before the sync, so the connection fails and the log gives the connection error.
    jetty.stop();
    changeClass("class v2");
    SynchronizationService.create(component);
    String log = awaitEvent("web synchronization failed with");
    assertTrue(log, log.contains("Server did not respond"));
  }
}
