/*
 * Adapts the JRebel client for IntelliJ: it copies the JRebel jar into a ".intellij_temp" folder
 * under the user's home directory, and it exposes the installation JVM arguments for a given VM
 * through a public method.
 */
package com.talnolio.javarebel.idea.plugin.activation;

import java.io.File;

import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.common.JRebelCommon;
import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

public class JRebelIntellij extends JRebel {

  public JRebelIntellij(File jarFile) {
    super(jarFile);
  }

  @Override
  public File getJRebelJarCopyDir() {
    return new File(JRebelCommon.getUserHomeDir(), ".intellij_temp");
  }

  public ArgChanges getJVMArgAdditions(JavaVM vm, ProgressMonitor monitor) throws Exception {
    return getInstallationArgs(vm, monitor);
  }
}
