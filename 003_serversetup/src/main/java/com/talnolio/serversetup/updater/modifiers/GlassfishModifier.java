/*
 * Turns JRebel on or off for a domain by rewriting the JVM options inside the domain's
 * config/domain.xml. GlassFishXmlArgStore.preview produces the new XML text, which is returned as
 * one ChangedFile whose original and destination are the same file.
 */
package com.talnolio.serversetup.updater.modifiers;

import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.investigator.dsl.ServerType;
import com.talnolio.serversetup.investigator.dsl.exceptions.NotFoundException;
import com.talnolio.serversetup.updater.exceptions.CantProcessDomainException;
import com.talnolio.serversetup.updater.model.Domain;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.store.GlassFishXmlArgStore;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

public class GlassfishModifier extends AbstractModifier {

  @Override
  public boolean isJRebelEnabled(Domain domain, JRebel jrebel) throws IOException {
    File domainXmlFile = getDomainXml(domain.location);
    return jrebel.isEnabledIn(new GlassFishXmlArgStore(domainXmlFile));
  }

  @Override
  public List<ChangedFile> setJRebelEnabled(ServerDSLContext context, Domain domain,
      JRebel jrebel, boolean enable, Properties envProperties, ProgressMonitor monitor) throws IOException {
    // Called before the try block, so a missing domain.xml surfaces as NotFoundException instead
    // of being wrapped.
    File domainXmlFile = getDomainXml(domain.location);

    JavaVM vm = domain.getSelectedJavaOrFallback();

    GlassFishXmlArgStore argStore = new GlassFishXmlArgStore(domainXmlFile);
    try {
      // Enabling uses the installation arguments for the chosen JVM plus the extra properties.
      // Disabling applies the undo arguments and ignores the properties.
      ArgChanges changes = enable ? jrebel.getInstallationArgs(vm, monitor) : jrebel.getUndoInstallationArguments();
      if (enable) {
        changes.merge(asArgChanges(envProperties));
      }
      String newContent = argStore.preview(changes);
      return Collections.singletonList(new ChangedFile(domainXmlFile, domainXmlFile, newContent, false));
    }
    catch (Exception e) {
      // Every failure while building or previewing the changes is reported with the domain folder
      // attached.
      throw new CantProcessDomainException("Error changing jvm arguments", domain.location, e);
    }
  }

  private File getDomainXml(File domainRoot) {
    File domainXmlFile = new File(domainRoot, "config/domain.xml");
    if (!domainXmlFile.exists()) {
      throw new NotFoundException("Can't find file [" + domainXmlFile + "]");
    }
    return domainXmlFile;
  }

  @Override
  public boolean isVersionSupported(ContainerInfo info) {
    if (info.getType() == ServerType.GLASSFISH) {
      // Accepts versions from 3 up to but not including 5, so 3.x and 4.x pass and 5 does not.
      return !info.getVersion().versionBefore(3) && (info.getVersion().versionBefore(5));
    }
    return false;
  }

  @Override
  public String toString() {
    return "Glassfish Modifier v1.0";
  }

}
