package com.talnolio.jrebel.remoting.configuration.builders;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingApp;

import com.talnolio.jrebel.remoting.RemotingLogger;
import com.talnolio.jrebel.remoting.configuration.Configuration;
import com.talnolio.jrebel.remoting.io.Source;

/**
 * Builds a module's configuration from its rebel.xml and rebel-remote.xml. A classpath dir goes to
 * /WEB-INF/classes of the remote application, the dir of a web link to the link's target. A
 * relative dir name resolves against the module folder, else against the project folder.
 */
public class ConfigurationBuilder {

  private static final String CLASSES = "/WEB-INF/classes";

  private final Source rebelXml;
  private final Source remoteXml;
  private final File moduleDir;
  private final File projectBaseDir;
  private RemotingLogger logger;

  public ConfigurationBuilder(Source rebelXml, Source remoteXml, File moduleDir, File projectBaseDir) {
    this.rebelXml = rebelXml;
    this.remoteXml = remoteXml;
    this.moduleDir = moduleDir;
    this.projectBaseDir = projectBaseDir;
  }

  public void setLogger(RemotingLogger logger) {
    this.logger = logger;
  }

  /**
   * rebel-remote.xml is read first, so a bad one fails before rebel.xml is parsed. Folders are
   * added in document order, classpath dirs before web link dirs. Any failure propagates.
   */
  public Configuration build() throws Exception {
    InputStream in = new FileInputStream(remoteXml.getFile());
    Configuration conf;
    try {
      conf = new Configuration(RemotingApp.read(in));
    } finally {
      // Closed even when RemotingApp.read throws.
      in.close();
    }

    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(rebelXml.getFile());
    // Only direct children count; dir elements nested anywhere else are ignored.
    for (Element classpath : children(doc.getDocumentElement(), "classpath")) {
      for (Element dir : children(classpath, "dir")) {
        add(conf, dir, CLASSES);
      }
    }
    for (Element web : children(doc.getDocumentElement(), "web")) {
      for (Element link : children(web, "link")) {
        // A target without a leading slash gets one: "static" maps to "/static".
        String target = link.getAttribute("target");
        for (Element dir : children(link, "dir")) {
          add(conf, dir, target.startsWith("/") ? target : "/" + target);
        }
      }
    }
    return conf;
  }

  private void add(Configuration conf, Element dir, String remotePath) {
    File folder = new File(dir.getAttribute("name"));
    if (!folder.isAbsolute()) {
      File inModule = new File(moduleDir, folder.getPath());
      // The module folder is used only when the path exists there. Otherwise the project folder is
      // used, unchecked.
      folder = inModule.exists() ? inModule : new File(projectBaseDir, folder.getPath());
    }
    if (logger != null) {
      logger.debug("Remoting " + folder + " to " + remotePath);
    }
    conf.addFolder(folder, remotePath);
  }

  /**
   * Child elements with exactly this tag name, in document order. Text and comment nodes are
   * skipped.
   */
  private static List<Element> children(Element parent, String name) {
    List<Element> result = new ArrayList<Element>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && name.equals(((Element) node).getTagName())) {
        result.add((Element) node);
      }
    }
    return result;
  }
}
