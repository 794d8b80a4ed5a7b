package org.zeroturnaround.jrebel.client;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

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

  private final File jarFile;
  private JRebelLicensing licensing;

  public JRebel(File jarFile) {
    this.jarFile = jarFile;
  }

  /**
   * The arguments that start the given JVM with the agent: -javaagent:JAR.
   */
  public ArgChanges getInstallationArguments(JavaVM vm, ProgressMonitor monitor) throws Exception {
    return getInstallationArgs(vm, monitor);
  }

  protected ArgChanges getInstallationArgs(JavaVM vm, ProgressMonitor monitor) throws Exception {
    if (!jarFile.isFile()) {
      throw new IOException("Agent jar not found: " + jarFile);
    }
    monitor.subTask("Agent arguments for " + vm.pathToJavaExe());
    return new ArgChanges().add(RebelArgs.javaAgent(jarFile));
  }

  /**
   * The arguments that take the agent out again.
   */
  public ArgChanges getUndoInstallationArguments() {
    return new ArgChanges().remove(RebelArgs.javaAgent(jarFile));
  }

  public boolean isEnabledIn(IPersistentArgStore store) throws IOException {
    return store.contains(RebelArgs.javaAgent(jarFile));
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
    if (licensing == null) {
      licensing = new JRebelLicensing(jarFile);
    }
    return licensing;
  }
}
