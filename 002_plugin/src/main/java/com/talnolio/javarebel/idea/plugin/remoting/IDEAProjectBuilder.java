/*
 * Builds a remoting Project for a module from its JRebel facet and the module's rebel.xml and
 * rebel-remote.xml files. It returns null, rather than throwing, when the facet is missing or not
 * ready, when the facet URL is null or malformed, or when either XML file is absent, and it logs
 * which file is missing. Otherwise it passes both XML sources, the module directory and the
 * project base directory to a ConfigurationBuilder. The built configuration is wrapped in a
 * ProjectImpl whose navigator is rooted at the module directory. The method then sets the module
 * name and remote URL, and for a secure configuration the facet's private key.
 */
package com.talnolio.javarebel.idea.plugin.remoting;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtil;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.xml.RebelXML;
import com.talnolio.javarebel.idea.plugin.xml.RemoteXML;
import com.talnolio.jrebel.remoting.Project;
import com.talnolio.jrebel.remoting.configuration.ProjectImpl;
import com.talnolio.jrebel.remoting.configuration.builders.ConfigurationBuilder;
import com.talnolio.jrebel.remoting.io.FileSource;
import com.talnolio.jrebel.remoting.io.FileSystemBasedNavigator;
import com.talnolio.jrebel.remoting.io.Source;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class IDEAProjectBuilder {

  public static Project build(Module module, Logger log) throws Exception {
    JRebelFacet facet = JRebelFacet.getInstance(module);
    if (facet == null || !facet.isReadyToRemote()) {
      return null;
    }

    try {
      // The URL is parsed here only to check it. A null URL surfaces as the NullPointerException
      // caught below, so a bad address makes the method return null instead of failing later.
      new URL(facet.getConfigurationProxy().getUrl());
    } catch (MalformedURLException e) {
      return null;
    } catch (NullPointerException npe) {
      return null;
    }

    File rebelXml = RebelXML.getInstance(module).getFile();
    File remoteXml = RemoteXML.getInstance(module).getFile();

    // Both files must exist; the warnings below name each missing file with its absolute path.
    if (!(rebelXml.isFile() && remoteXml.isFile())) {
      log.warn("Rebel files missing or plugin looking from wrong location!");
      if (!rebelXml.isFile()) {
        log.warn("\trebel.xml was not found: " + rebelXml.getAbsolutePath());
      }
      if (!remoteXml.isFile()) {
        log.warn("\trebel-remote.xml was not found: " + remoteXml.getAbsolutePath());
      }
      return null;
    }

    // The parent directory of the module file serves as the base for both FileSources and as the
    // navigator root.
    String basePath = module.getModuleFile().getParent().getPath();

    Source rebelXmlSrc       = new FileSource(basePath, rebelXml);
    Source rebelRemoteXmlSrc = new FileSource(basePath, remoteXml);

    ConfigurationBuilder confBuilder = new ConfigurationBuilder(
        rebelXmlSrc,
        rebelRemoteXmlSrc,
        VfsUtil.virtualToIoFile(module.getModuleFile().getParent()),
        VfsUtil.virtualToIoFile(module.getProject().getBaseDir()));
    
    confBuilder.setLogger(log);

    File base = new File(basePath);
    FileSystemBasedNavigator navigator = new FileSystemBasedNavigator(base, log);

    ProjectImpl project = new ProjectImpl(navigator, confBuilder.build(), log);

    project.setName(module.getName());
    project.setRemoteUrl(new URL(facet.getConfigurationProxy().getUrl()));

    if (facet.getConfigurationProxy().isSecure()) {
      project.setPrivateKey(facet.getPrivateKey());
    }

    return project;
  }
}
