package org.zeroturnaround.common.server.websphere;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.zeroturnaround.common.Maybe;

/**
 * The Java home of a WebSphere server, read from the executableName of its process definition in
 * server.xml (e.g. ${JAVA_HOME}/bin/java), with ${...} variables taken from the variables.xml of the
 * server, its node and its cell (the nearest wins).
 */
public class WASVariables {

  private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");
  /**
   * Matched as a whole: "${JAVA_HOME}/bin/java" or "C:\jdk\bin\java.exe" gives the part before
   * bin.
   */
  private static final Pattern JAVA_EXE = Pattern.compile("(.*)[/\\\\]bin[/\\\\]java(\\.exe)?");

  private final File serverXml;

  private WASVariables(File serverXml) {
    this.serverXml = serverXml;
  }

  public static WASVariables fromServerXmlPath(File serverXml) {
    return new WASVariables(serverXml);
  }

  public Maybe<String> getJavaHome() {
    Document doc = read(serverXml);
    if (doc == null) {
      return Maybe.none();
    }
    // The first element whose executableName ends in bin/java decides; any later ones are skipped.
    for (Iterator<?> it = doc.getDescendants(); it.hasNext();) {
      Object o = it.next();
      if (o instanceof Element && ((Element) o).getAttributeValue("executableName") != null) {
        Matcher m = JAVA_EXE.matcher(((Element) o).getAttributeValue("executableName").trim());
        if (m.matches()) {
          return resolve(m.group(1));
        }
      }
    }
    return Maybe.none();
  }

  private Maybe<String> resolve(String value) {
    Map<String, String> variables = variables();
    String result = value;
    // Each round replaces the first ${...}. After ten rounds, e.g. for a variable that refers to
    // itself, the result is none.
    for (int round = 0; round < 10; round++) {
      Matcher m = VARIABLE.matcher(result);
      if (!m.find()) {
        return Maybe.some(result);
      }
      String replacement = variables.get(m.group(1));
      // One unknown variable makes the whole value unresolvable.
      if (replacement == null) {
        return Maybe.none();
      }
      result = result.substring(0, m.start()) + replacement + result.substring(m.end());
    }
    return Maybe.none();
  }

  /**
   * Cell, then node, then server variables, so the nearer ones override.
   */
  private Map<String, String> variables() {
    Map<String, String> result = new HashMap<String, String>();
    File serverDir = serverXml.getAbsoluteFile().getParentFile();
    // For server.xml in A/nodes/N/servers/S, the node folder is A/nodes/N and the cell folder is
    // A.
    File nodeDir = parent(parent(serverDir));
    File cellDir = parent(parent(nodeDir));
    for (File dir : new File[] {cellDir, nodeDir, serverDir}) {
      Document doc = dir == null ? null : read(new File(dir, "variables.xml"));
      if (doc == null) {
        continue;
      }
      for (Iterator<?> it = doc.getDescendants(); it.hasNext();) {
        Object o = it.next();
        if (o instanceof Element && "entries".equals(((Element) o).getName())) {
          Element e = (Element) o;
          if (e.getAttributeValue("symbolicName") != null && e.getAttributeValue("value") != null) {
            result.put(e.getAttributeValue("symbolicName"), e.getAttributeValue("value"));
          }
        }
      }
    }
    return result;
  }

  private static File parent(File f) {
    return f == null ? null : f.getParentFile();
  }

  private static Document read(File file) {
    // Missing or unparsable files give null, so they add no variables.
    if (!file.isFile()) {
      return null;
    }
    try {
      return new SAXBuilder().build(file);
    } catch (Exception e) {
      return null;
    }
  }
}
