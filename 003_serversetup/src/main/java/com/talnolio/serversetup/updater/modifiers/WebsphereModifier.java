/*
 * Toggles JRebel for a WebSphere server through the JVM arguments stored in the domain's
 * server.xml. isJRebelEnabled inspects the current arguments through a WebSphereXmlArgStore.
 * setJRebelEnabled builds the argument changes, previews the resulting XML and returns it as one
 * ChangedFile. Both methods first require server.xml to exist.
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
import org.zeroturnaround.common.args.store.WebSphereXmlArgStore;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.args.RebelArgs;
import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

/**
 * Modifier of environment for jrebel in websphere. Works by setting 
 * JVM arguments in server.xml file.
 *  
 */
public class WebsphereModifier extends AbstractModifier {
  
  /** {@inheritDoc} */
  public boolean isJRebelEnabled(Domain domain, JRebel rebel) throws IOException { 
    // A missing server.xml throws NotFoundException before any store is built.
    File serverXml = getServerXmlFile(domain.location);
    return rebel.isEnabledIn(new WebSphereXmlArgStore(serverXml));
  }

  /** {@inheritDoc} */
  public List<ChangedFile> setJRebelEnabled(ServerDSLContext context, Domain domain, JRebel rebel, boolean enable, Properties properties, ProgressMonitor monitor)
      throws IOException {
    // This call sits outside the try, so a missing server.xml propagates as NotFoundException
    // rather than being wrapped in CantProcessDomainException.
    File serverXml = getServerXmlFile(domain.location);
    
    // The chosen VM drives both the installation arguments and the IBM check below.
    JavaVM selectedVM = domain.getSelectedJavaOrFallback();
    WebSphereXmlArgStore store = new WebSphereXmlArgStore(serverXml);
    try {
      // Enabling asks for installation arguments for the chosen VM; disabling takes the undo
      // arguments, which do not depend on the VM.
      ArgChanges argChanges = enable ? 
        rebel.getInstallationArgs(selectedVM, monitor)
        : rebel.getUndoInstallationArguments();
        
      // SHARECLASSES_NONE is added only when enabling on an IBM VM with a container version of 6.1
      // or later. Every other case removes it, including disabling. For example, an IBM VM on 6.0
      // gets it removed.
      if (enable && selectedVM.isIBM() &&
          !domain.containerInfo.getVersion().versionBefore(6, 1)) {
        argChanges.add(RebelArgs.SHARECLASSES_NONE);
      } else {
        argChanges.remove(RebelArgs.SHARECLASSES_NONE);
      }
      // add properties to args
      if(enable) {
        argChanges.merge(asArgChanges(properties));
      }      
      
      // The caller receives the new XML text in a ChangedFile whose old and new paths are both
      // server.xml.
      String newData = store.preview(argChanges);
      return Collections.singletonList(new ChangedFile(serverXml, serverXml, newData, false));
      
    } catch (Exception e) {
      // Any failure inside the try is wrapped together with the domain location.
      throw new CantProcessDomainException("Error changing jvm arguments", domain.location, e);
    }
  }
  
  private File getServerXmlFile(File domainRoot) {
    File serverXml = new File(domainRoot, "server.xml"); //$NON-NLS-1$
    if (!serverXml.exists()) {
      throw new NotFoundException("Can't find file [" + serverXml + ']');
    }
    return serverXml;
  }
  
  /**
   * A null info gives false; any WAS version is accepted, with no version check.
   */
  public boolean isVersionSupported(ContainerInfo info) {
    if (info == null) {
      return false;
    }
    
    return info.getType() == ServerType.WAS;
  }

  public String toString() {
    return "Websphere AS Modifier v1.0"; //$NON-NLS-1$
  }

}
