package org.zeroturnaround.common.args.store;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.ArgFormatter;
import org.zeroturnaround.common.args.IArgument;

/**
 * The JVM arguments of a WebSphere server: the genericJvmArguments attribute of the jvmEntries
 * elements in its server.xml.
 */
public class WebSphereXmlArgStore implements IPersistentArgStore {

  private static final String ATTRIBUTE = "genericJvmArguments";

  private final File serverXml;

  public WebSphereXmlArgStore(File serverXml) {
    this.serverXml = serverXml;
  }

  /**
   * The new server.xml text; the file stays as it is.
   */
  public String preview(ArgChanges changes) throws IOException {
    Document doc = XmlFiles.read(serverXml);
    for (Element jvm : jvmEntries(doc)) {
      String args = jvm.getAttributeValue(ATTRIBUTE);
      // A missing attribute counts as empty, so the attribute is written even when the entry had
      // none.
      jvm.setAttribute(ATTRIBUTE, new StringArgStore(args == null ? "" : args, ArgFormatter.QUOTED, false).preview(changes));
    }
    return XmlFiles.toString(doc);
  }

  public void apply(ArgChanges changes) throws IOException {
    // Reads server.xml anew, so edits made to the file after construction are kept.
    XmlFiles.write(serverXml, preview(changes));
  }

  public List<IArgument> findAll(IArgument target) throws IOException {
    List<IArgument> found = new ArrayList<IArgument>();
    for (Element jvm : jvmEntries(XmlFiles.read(serverXml))) {
      // A missing attribute splits into no arguments.
      found.addAll(StringArgStore.findAll(StringArgStore.split(jvm.getAttributeValue(ATTRIBUTE)), target));
    }
    return found;
  }

  private List<Element> jvmEntries(Document doc) throws IOException {
    List<Element> result = new ArrayList<Element>();
    for (Iterator<?> it = doc.getDescendants(); it.hasNext();) {
      Object o = it.next();
      if (o instanceof Element && "jvmEntries".equals(((Element) o).getName())) {
        result.add((Element) o);
      }
    }
    // Throws rather than returning nothing, so contains and findAll fail on a file without JVM
    // entries instead of reporting the agent absent.
    if (result.isEmpty()) {
      throw new IOException("No jvmEntries in " + serverXml);
    }
    return result;
  }
}
