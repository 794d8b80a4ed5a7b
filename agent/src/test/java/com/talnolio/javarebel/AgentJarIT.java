package com.talnolio.javarebel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.licenseserver.LicenseServerStandIn;

/**
 * Starts the packed agent jar the two ways a user does, each in a JVM of its own, with the user's
 * data in a temporary folder.
 */
public class AgentJarIT {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private int exitCode;

  public static class App {
    public static void main(String[] args) {
      System.out.println("application ran");
    }
  }

  private String run(String... args) throws Exception {
    File home = tmp.getRoot();
    // Home, metadata and preferences all lie under the temporary folder, so each JVM starts
    // without the user's own licence or settings.
    List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
        "-Duser.home=" + home, "-Drebel.metadata.path=" + new File(home, "meta"),
        "-Djava.util.prefs.userRoot=" + new File(home, "prefs"), "-Drebel.myjrebel.host=127.0.0.1",
        "-Drebel.usage_reporting=false"));
    cmd.addAll(Arrays.asList(args));
    // Output goes to a file, not a pipe, so a chatty child cannot stall on a full pipe buffer.
    // Stderr is merged in for the asserts.
    File out = File.createTempFile("out", ".txt", home);
    Process p = new ProcessBuilder(cmd).directory(home).redirectErrorStream(true).redirectOutput(out).start();
    // a JVM that doesn't end by itself is stopped and gives -1
    boolean ended = p.waitFor(60, TimeUnit.SECONDS);
    if (!ended) {
      p.destroyForcibly().waitFor();
    }
    exitCode = ended ? p.exitValue() : -1;
    return new String(Files.readAllBytes(out.toPath()));
  }

  /**
   * This returns the jar or folder the class was loaded from, as a class path entry for the child
   * JVM.
   */
  private static String path(Class<?> cls) throws Exception {
    return new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  @Test
  public void activationFromTheCommandLine() throws Exception {
    String jar = System.getProperty("agent.jar");
    assertTrue(run("-jar", jar, "activate").contains("Please specify the path to the file, or the token/url"));
    assertTrue(run("-jar", jar, "activate", "no-licence").contains("The license token had an incorrect format"));
    HttpServer standIn = LicenseServerStandIn.start(0);
    try {
      String out = run("-jar", jar, "activate", "http://127.0.0.1:" + standIn.getAddress().getPort() + "/token");
      assertTrue(out, out.contains("There was a problem activating JRebel") && out.contains("The license was invalid."));
    }
    finally {
      standIn.stop(0);
    }
  }

  @Test
  public void agentWithoutLicenceShowsTheBannerAndStops() throws Exception {
    String out = run("-Drebel.exit_eval=true", "-javaagent:" + System.getProperty("agent.jar"), "-cp", path(App.class), App.class.getName());
    assertTrue(out, out.contains("UNABLE TO INITIALIZE LICENSING - NO LICENSE FOUND"));
    assertTrue(out, out.contains("Please run JRebel Configuration Wizard"));
    assertTrue(new File(tmp.getRoot(), "UNABLE TO INITIALIZE LICENSING - NO LICENSE FOUND.error").isFile());
    assertFalse(out.contains("application ran"));
    assertEquals(1, exitCode);
  }

  @Test
  public void anApplicationWithTheToolbarLoadedEndsWhenItsMainReturns() throws Exception {
    String out = run("-Drebel.log=true", "-Drebel.log.file=agent.log", "-javaagent:" + System.getProperty("agent.jar"), "-cp",
        path(App.class) + File.pathSeparator + path(HttpServletRequest.class), App.class.getName());
    assertTrue(out, out.contains("application ran"));
    assertEquals(0, exitCode);
    String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "agent.log").toPath()));
    assertTrue(log, log.contains("Initialized DevToolbar"));
  }
}
