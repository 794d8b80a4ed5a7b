/*
 * Enables JRebel on this container type by writing a separate executable launch script from a text
 * template chosen by version and operating system.
 */
package com.talnolio.serversetup.updater.modifiers;

import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.OperatingSystem;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.investigator.dsl.ServerType;
import com.talnolio.serversetup.updater.model.Domain;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

public class JBossModifier extends ScriptBasedModifier {

  @Override
  protected ChangedFile createScript(ServerDSLContext context, Domain domain, Set<Macros> macros, ProgressMonitor monitor) throws IOException {
    // The template is loaded from the classpath next to this class and has its macros filled
    // before being stored as a new or modified file.
    String text = replaceMacroses(loadtextResource(getResourceForVersionAndOS(context, domain.containerInfo)), macros);
    return ChangedFile.newOrModification(getScriptFile(domain, context.getOS()), text, true);
  }

  private String getResourceForVersionAndOS(ServerDSLContext context, ContainerInfo info) {
    String result = "jboss_"; //$NON-NLS-1$
    // For example, version 6 on Linux loads jboss_456_linux.txt and version 7 on Windows loads
    // jboss_7_windows.txt.
    result += info.getVersion().versionBefore(7) ? "456" : "7"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    result += OperatingSystem.WINDOWS == context.getOS() ? "_windows.txt" : "_linux.txt"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    return result;
  }

  @Override
  protected File getScriptFile(Domain domain, OperatingSystem os) {
    // The same version split names the script: before 7 it is bin/run-jrebel, otherwise
    // bin/standalone-jrebel, with .cmd on Windows and .sh elsewhere, under the container root.
    String scriptBaseName = domain.containerInfo.getVersion().versionBefore(7) ? "run-jrebel" : "standalone-jrebel"; //$NON-NLS-1$ //$NON-NLS-2$
    String scriptExt = OperatingSystem.WINDOWS == os ? ".cmd" : ".sh"; //$NON-NLS-1$ //$NON-NLS-2$
    return new File(domain.containerInfo.getRoot(), "bin/" + scriptBaseName + scriptExt); //$NON-NLS-1$
  }

  @Override
  public boolean isVersionSupported(ContainerInfo info) {
    if (info.getType() == ServerType.JBOSS) {
      return !info.getVersion().versionBefore(4);
    }
    return false;
  }

  @Override
  public String toString() {
    return "JBoss AS Modifier v1.0";
  }
}
