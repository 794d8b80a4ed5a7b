package org.zeroturnaround.common.args.store;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.ArgFormatter;
import org.zeroturnaround.common.args.IArgument;

/**
 * The JVM options of a GlassFish domain: the jvm-options elements of the java-config of the
 * server-config in config/domain.xml (of every config when none is named server-config).
 */
public class GlassFishXmlArgStore implements IPersistentArgStore {

  private final File domainXml;

  public GlassFishXmlArgStore(File domainXml) {
    this.domainXml = domainXml;
  }

  /**
   * The new domain.xml text; the file stays as it is.
   */
  public String preview(ArgChanges changes) throws IOException {
    // Read fresh on each call, so changes made to the file since the last call are seen.
    Document doc = XmlFiles.read(domainXml);
    for (Element javaConfig : javaConfigs(doc, domainXml)) {
      // ID, because each option is its own element and needs no quotes.
      List<String> newArgs = changes.applyTo(options(javaConfig), ArgFormatter.ID, false);
      // All jvm-options are removed and added back after the other children of java-config.
      javaConfig.removeChildren("jvm-options");
      for (String arg : newArgs) {
        javaConfig.addContent(new Element("jvm-options").setText(arg));
      }
    }
    return XmlFiles.toString(doc);
  }

  public void apply(ArgChanges changes) throws IOException {
    // Writes exactly the text preview returns.
    XmlFiles.write(domainXml, preview(changes));
  }

  public List<IArgument> findAll(IArgument target) throws IOException {
    List<IArgument> found = new ArrayList<IArgument>();
    for (Element javaConfig : javaConfigs(XmlFiles.read(domainXml), domainXml)) {
      found.addAll(StringArgStore.findAll(options(javaConfig), target));
    }
    return found;
  }

  private static List<String> options(Element javaConfig) {
    List<String> result = new ArrayList<String>();
    for (Object o : javaConfig.getChildren("jvm-options")) {
      // getTextTrim drops surrounding whitespace only.
      result.add(((Element) o).getTextTrim());
    }
    return result;
  }

  private static List<Element> javaConfigs(Document doc, File file) throws IOException {
    List<Element> all = new ArrayList<Element>();
    List<Element> server = new ArrayList<Element>();
    // A missing configs element leaves nothing found, which ends in the IOException below.
    Element configs = doc.getRootElement().getChild("configs");
    if (configs != null) {
      for (Object o : configs.getChildren("config")) {
        Element javaConfig = ((Element) o).getChild("java-config");
        // A config without java-config is skipped.
        if (javaConfig != null) {
          all.add(javaConfig);
          if ("server-config".equals(((Element) o).getAttributeValue("name"))) {
            server.add(javaConfig);
          }
        }
      }
    }
    // No java-config at all is an IOException rather than a silent no-op.
    if (all.isEmpty()) {
      throw new IOException("No java-config in " + file);
    }
    // server-config alone when present, otherwise every config.
    return server.isEmpty() ? all : server;
  }
}
