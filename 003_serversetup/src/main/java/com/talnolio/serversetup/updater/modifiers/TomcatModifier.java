/*
 * Enables JRebel on TOMCAT and TOMEE containers by writing bin/startup-jrebel under the container
 * root from an OS-specific template.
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

public class TomcatModifier extends ScriptBasedModifier {

  @Override
  protected ChangedFile createScript(ServerDSLContext context, Domain domain, Set<Macros> macros, ProgressMonitor monitor) throws IOException {
    // Template choice depends only on the context OS. The same OS picks the script extension, .bat
    // on Windows and .sh elsewhere.
    String resource = OperatingSystem.WINDOWS == context.getOS() ? "tomcat_windows.txt" : "tomcat_linux.txt";
    String text = replaceMacroses(loadtextResource(resource), macros);
    // The script is flagged executable and recorded either as new or as a change to an existing
    // file.
    return ChangedFile.newOrModification(getScriptFile(domain, context.getOS()), text, true);
  }

  @Override
  protected File getScriptFile(Domain domain, OperatingSystem os) {
    String scriptBaseName = "startup-jrebel"; //$NON-NLS-1$
    String scriptExt = OperatingSystem.WINDOWS == os ? ".bat" : ".sh"; //$NON-NLS-1$ //$NON-NLS-2$
    return new File(domain.containerInfo.getRoot(), "bin/" + scriptBaseName + scriptExt); //$NON-NLS-1$
  }

  @Override
  public boolean isVersionSupported(ContainerInfo info) {
    if (info.getType() == ServerType.TOMCAT) {
      // TOMCAT needs a version from 4 up to but not including 8, so 7 passes and 8 fails; TOMEE is
      // accepted at any version.
      return !info.getVersion().versionBefore(4) && (info.getVersion().versionBefore(8));
    }
    else if (info.getType() == ServerType.TOMEE) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return "Tomcat WS Modifier v1.0";
  }
}
