/*
 * Generates a JRebel startup script for a WebLogic domain. It loads a Windows or Linux text
 * template depending on the context's operating system, substitutes the given macros into it, and
 * wraps the result as a ChangedFile aimed at the domain's bin directory. Only WebLogic containers
 * of version 9 or later are accepted.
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

public class WeblogicModifier extends ScriptBasedModifier {

  @Override
  protected ChangedFile createScript(ServerDSLContext context, Domain domain, Set<Macros> macroses, ProgressMonitor monitor) throws IOException {
    // Only WINDOWS selects the Windows template; every other operating system value falls back to
    // the Linux one.
    String resource = OperatingSystem.WINDOWS == context.getOS() ? "weblogic_windows.txt" //$NON-NLS-1$
        : "weblogic_linux.txt"; //$NON-NLS-1$
    String text = replaceMacroses(loadtextResource(resource), macroses);
    return ChangedFile.newOrModification(getScriptFile(domain, context.getOS()), text, true);
  }

  @Override
  protected File getScriptFile(Domain domain, OperatingSystem os) {
    final String scriptBaseName = "startWebLogic-jrebel"; //$NON-NLS-1$
    // This uses the same WINDOWS test as createScript, so the template and extension stay paired:
    // Windows gives bin/startWebLogic-jrebel.bat, anything else gives bin/startWebLogic-jrebel.sh.
    final String scriptExt = OperatingSystem.WINDOWS == os ? ".bat" : ".sh"; //$NON-NLS-1$ //$NON-NLS-2$
    return new File(domain.location, "bin/" + scriptBaseName + scriptExt); //$NON-NLS-1$
  }

  public boolean isVersionSupported(ContainerInfo containerInfo) {
    // Any other server type returns false without reading the version.
    if (containerInfo.getType() == ServerType.WEBLOGIC) {
      // 9 and above
      return !containerInfo.getVersion().versionBefore(9);
    }
    return false;
  }

  public String toString() {
    return "Weblogic Modifier v1.0"; //$NON-NLS-1$
  }

}
