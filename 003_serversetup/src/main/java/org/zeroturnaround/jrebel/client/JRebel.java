package org.zeroturnaround.jrebel.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.store.IPersistentArgStore;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.jrebel.client.args.RebelArgs;
import org.zeroturnaround.jrebel.client.common.JRebelCommon;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;
import org.zeroturnaround.jrebel.client.licensing.JRebelLicensing;
import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

/**
 * The agent jar, and the JVM arguments that install it into a JVM.
 */
public class JRebel {

  /**
   * Only its file name is used, since agent arguments are matched by file name wherever the
   * bootstrap jar lies.
   */
  private static final File BOOTSTRAP_JAR = new File("jrebel-bootstrap.jar");

  private final File jarFile;
  private JRebelLicensing licensing;

  /**
   * Loads the agent jar. Throws IllegalArgumentException, with the reason, when the file is missing
   * or is no agent jar: no readable manifest naming the agent's Premain-Class.
   */
  public JRebel(File jarFile) {
    this.jarFile = jarFile;
    if (!jarFile.isFile()) {
      throw new IllegalArgumentException("Agent jar not found: " + jarFile);
    }
    try {
      if (getPremainClass() == null) {
        throw new IllegalArgumentException("Not an agent jar, its manifest names no Premain-Class: " + jarFile);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Not a readable jar: " + jarFile + " (" + e.getMessage() + ")", e);
    }
  }

  /**
   * The arguments that start the given JVM with the agent: -javaagent:JAR, or the JVM's bootstrap
   * jar where the JVM needs it.
   */
  public ArgChanges getInstallationArgs(JavaVM vm, ProgressMonitor monitor) throws Exception {
    if (!jarFile.isFile()) {
      // The jar may have been removed since construction.
      throw new IOException("Agent jar not found: " + jarFile);
    }
    monitor.subTask("Agent arguments for " + vm.pathToJavaExe());
    return new ArgChanges().add(RebelArgs.javaAgent(needsBootstrapWith(vm) ? getBootstrapJarFile(vm, monitor) : jarFile));
  }

  /**
   * The arguments that take the agent out again, started from either jar.
   */
  public ArgChanges getUndoInstallationArguments() {
    // Both forms are removed, whichever one the store holds.
    return new ArgChanges().remove(RebelArgs.javaAgent(jarFile)).remove(RebelArgs.javaAgent(BOOTSTRAP_JAR));
  }

  public boolean isEnabledIn(IPersistentArgStore store) throws IOException {
    return store.contains(RebelArgs.javaAgent(jarFile)) || store.contains(RebelArgs.javaAgent(BOOTSTRAP_JAR));
  }

  /**
   * Whether the jar is an agent that can start from a bootstrap jar: its manifest names the
   * Premain-Class that a bootstrap jar hands on to.
   */
  public boolean isGriffin() {
    try {
      return getPremainClass() != null;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Whether the agent runs in the JVM: -javaagent needs Java 5.
   */
  public boolean supports(JavaVM vm) {
    return vm.isJava5OrLater();
  }

  public boolean needsBootstrapWith(JavaVM vm) {
    return vm.needsRebelBootstrap();
  }

  /**
   * The JVM's bootstrap jar, jrebel-bootstrap.jar in a folder of its own under the copy folder,
   * made when missing or older than the JVM or the agent jar: an agent jar that puts the agent jar
   * on the JVM's boot class path and starts its Premain-Class.
   */
  public File getBootstrapJarFile(JavaVM vm, ProgressMonitor monitor) throws IOException {
    // One folder per JVM, named by the hex hash of its executable path, so each JVM's bootstrap
    // jar is kept apart.
    File dir = new File(getJRebelJarCopyDir(), "bootstrap/" + Integer.toHexString(vm.pathToJavaExe().hashCode()));
    File bootstrap = new File(dir, BOOTSTRAP_JAR.getName());
    // lastModified is 0 for a missing file, so a missing jar is always built. A jar newer than
    // both the JVM and the agent jar is reused.
    if (bootstrap.lastModified() > Math.max(vm.lastModified(), jarFile.lastModified())) {
      return bootstrap;
    }
    monitor.subTask("Bootstrap jar for " + vm.pathToJavaExe());
    Manifest manifest = new Manifest();
    Attributes main = manifest.getMainAttributes();
    main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
    main.putValue("Premain-Class", getPremainClass());
    // A raw URI path, so spaces are escaped as a manifest needs: "/opt/my tools/jrebel.jar" gives
    // "/opt/my%20tools/jrebel.jar".
    main.putValue("Boot-Class-Path", jarFile.getAbsoluteFile().toURI().getRawPath());
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("Cannot create " + dir);
    }
    // The jar holds only the manifest; the agent's classes come from Boot-Class-Path.
    new JarOutputStream(new FileOutputStream(bootstrap), manifest).close();
    return bootstrap;
  }

  private String getPremainClass() throws IOException {
    JarFile jar = new JarFile(jarFile);
    try {
      // No manifest, or no Premain-Class in it, gives null.
      return jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Premain-Class");
    } finally {
      jar.close();
    }
  }

  /**
   * Where copies of the jar and other temporary files go.
   */
  public File getJRebelJarCopyDir() {
    return new File(JRebelCommon.getUserHomeDir(), "temp");
  }

  /**
   * Title, version and build from the jar's manifest, e.g. "JRebel 5.6.2 (201405221123)".
   * Throws IOException when the file is no readable jar.
   */
  public String getFullVersionString() throws IOException {
    JarFile jar = new JarFile(jarFile);
    try {
      Attributes main = jar.getManifest().getMainAttributes();
      // A missing attribute shows as "null" in the text.
      return main.getValue("Implementation-Title") + " " + main.getValue("Specification-Version")
          + " (" + main.getValue("Implementation-Version") + ")";
    } finally {
      jar.close();
    }
  }

  /**
   * The licensing inside this agent jar. The agent reads its licence settings from the user's
   * jrebel.properties, the file the configuration holds.
   */
  public synchronized JRebelLicensing getLicensing(JRebelConfiguration configuration) {
    // Made on the first call and kept for this instance.
    if (licensing == null) {
      licensing = new JRebelLicensing(jarFile);
    }
    return licensing;
  }
}
