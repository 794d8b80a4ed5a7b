/*
 * Enables JRebel on this container type through a generated bin/run-jrebel launch script under the
 * container root, filled from an OS-specific template.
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

public class JettyModifier extends ScriptBasedModifier {

  @Override
  protected ChangedFile createScript(ServerDSLContext context, Domain domain, Set<Macros> macros, ProgressMonitor monitor) throws IOException {
    // Only the operating system picks the template; the container version plays no part.
    String resource = OperatingSystem.WINDOWS == context.getOS() ? "jetty_windows.txt" : "jetty_linux.txt";
    String text = replaceMacroses(loadtextResource(resource), macros);
    return ChangedFile.newOrModification(getScriptFile(domain, context.getOS()), text, true);
  }

  @Override
  protected File getScriptFile(Domain domain, OperatingSystem os) {
    String scriptBaseName = "run-jrebel"; //$NON-NLS-1$
    // Windows gets a .bat script, any other system a .sh script.
    String scriptExt = OperatingSystem.WINDOWS == os ? ".bat" : ".sh"; //$NON-NLS-1$ //$NON-NLS-2$
    return new File(domain.containerInfo.getRoot(), "bin/" + scriptBaseName + scriptExt); //$NON-NLS-1$
  }

  @Override
  public boolean isVersionSupported(ContainerInfo info) {
    if (info.getType() == ServerType.JETTY) {
      // Accepts 5 and later while not past 9.999.999.999.999, so 5 through 9 pass and 10 fails.
      return !info.getVersion().versionBefore(5) && !info.getVersion().versionAfter(9, 999, 999, 999, 999);
    }
    return false;
  }

  @Override
  public String toString() {
    return "Jetty Modifier v1.0";
  }

}
