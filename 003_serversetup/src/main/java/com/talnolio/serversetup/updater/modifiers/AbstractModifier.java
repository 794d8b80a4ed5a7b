/*
 * Shared base for modifiers that enable or disable JRebel on a server container by producing a
 * list of ChangedFile objects. Subclasses decide version support, how to check the current state
 * and which files to change. This class offers the per-domain loop plus helpers for loading text
 * templates, filling ${{name}} placeholders, quoting paths, turning properties into JVM arguments
 * and printing XML. The macro name constants are the placeholder names that prepareMacroses fills.
 */
package com.talnolio.serversetup.updater.modifiers;

import com.talnolio.serversetup.investigator.assertions.Assertion;
import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.updater.model.Domain;
import com.talnolio.serversetup.updater.model.Domains;
import com.talnolio.serversetup.updater.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.zeroturnaround.common.args.Arg;
import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.cli.StandaloneJRebel;
import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

abstract public class AbstractModifier {

  protected static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
  protected static final String MACROS_JREBEL_PATH = "jrebel_path";
  protected static final String MACROS_JREBEL_PATH_RAW = "jrebel_path_raw";
  protected static final String MACROS_ROOT = "root";
  protected static final String MACROS_ROOT_RAW = "root_raw";
  protected static final String MACROS_CURRENTFOLDER = "current_folder";
  protected static final String MACROS_CURRENTFOLDER_RAW = "current_folder_raw";
  protected static final String MACROS_ENVPROPS = "envprops";

  /**
   * Enables JRebel in every domain Domains reports for the container, with no progress reporting,
   * and joins the per-domain change lists in that order.
   */
  public List<ChangedFile> process(ServerDSLContext context, ContainerInfo containerInfo, File jrebelPath, Properties systemProperties) throws IOException {
    List<ChangedFile> allChanges = new ArrayList<>();
    StandaloneJRebel jrebel = new StandaloneJRebel(jrebelPath);
    for (Domain domain : Domains.getDomains(containerInfo)) {
      List<ChangedFile> changes = setJRebelEnabled(context, domain, jrebel, true, systemProperties, ProgressMonitor.NONE);
      allChanges.addAll(changes);
    }
    return allChanges;
  }

  abstract public boolean isVersionSupported(ContainerInfo info);

  abstract public boolean isJRebelEnabled(Domain domain, JRebel jrebel) throws IOException;

  abstract public List<ChangedFile> setJRebelEnabled(ServerDSLContext context, Domain domain, JRebel jrebel, boolean enable, Properties envProperties, ProgressMonitor monitor) throws IOException;

  /**
   * For source /srv/bin/run.sh and name run-jrebel.sh, the target is /srv/bin/run-jrebel.sh and
   * the original is run.sh. If the target already exists, the target itself becomes the original.
   * A directory source has no original unless the target exists, and a null name gives a null
   * target.
   */
  public ChangedFile makeChangedFileAtTheSameFolder(File sourceFile, String destinationFileName, String text, boolean executable) {
    Assertion.notNull(sourceFile);

    File baseFolder = sourceFile.isDirectory() ? sourceFile : sourceFile.getParentFile();
    File destinationFile = destinationFileName == null ? null : new File(baseFolder, destinationFileName);
    File originalFile = sourceFile.isDirectory() ? null : sourceFile;
    if (destinationFile != null && destinationFile.exists()) {
      originalFile = destinationFile;
    }

    return new ChangedFile(originalFile, destinationFile, text, executable);
  }

  /**
   * Wraps the value in double quotes only if it contains a space, so C:\Program Files\x becomes
   * quoted while /opt/x is returned unchanged.
   */
  public static String prepareStringForBatch(String str) {
    Assertion.notNull(str);
    String result = str;
    // adding quotes to path, because there may be spaces
    if (str.indexOf(' ') >= 0) {
      result = '"' + result + '"';
    }
    return result;
  }

  public String loadtextResource(String textResource) throws IOException {
    Assertion.notNull(textResource);
    // The name is resolved relative to the package of the runtime subclass unless it starts with a
    // slash, so templates sit beside the modifier classes.
    InputStream stream = getClass().getResourceAsStream(textResource);
    if (stream == null) {
      throw new FileNotFoundException("Can't find resource '" + textResource + '\'');
    }
    try {
      return IOUtils.toString(stream, "UTF8");
    } finally {
      IOUtils.closeQuietly(stream);
    }
  }

  public String replaceMacroses(String text, Set<Macros> macroses) {
    Assertion.notNulls(text, macroses);
    String str = text;
    for (Macros m : macroses) {
      // Each macro replaces every literal ${{name}} occurrence; placeholders with no matching
      // macro stay in the text.
      str = str.replace("${{" + m.getName() + "}}", m.getValue());
    }
    return str;
  }

  public static List<String> split(String str) {
    Assertion.notNull(str);
    List<String> result = new ArrayList<>();
    // String.split drops trailing empty pieces, so text a, newline, b, newline gives two lines. A
    // carriage return before each newline stays on its line.
    String[] splitted = str.split("\n");
    for (String s : splitted) {
      result.add(s);
    }
    return result;
  }

  /**
   * Each path is normalized without a trailing separator and offered twice, quoted for batch use
   * and raw. For example, root /opt/my server/ yields root_raw as /opt/my server and root as the
   * same text in double quotes.
   */
  protected Set<Macros> prepareMacroses(File root, File currentFolder, File jrebelPath, Properties envProperties) {
    Assertion.notNulls(root, currentFolder, jrebelPath);
    Set<Macros> result = new HashSet<>();
    result.add(new Macros(MACROS_ROOT, prepareStringForBatch(FilenameUtils.normalizeNoEndSeparator(root.getAbsolutePath()))));
    result.add(new Macros(MACROS_ROOT_RAW, FilenameUtils.normalizeNoEndSeparator(root.getAbsolutePath())));
    result.add(new Macros(MACROS_CURRENTFOLDER, prepareStringForBatch(FilenameUtils.normalizeNoEndSeparator(currentFolder.getAbsolutePath()))));
    result.add(new Macros(MACROS_CURRENTFOLDER_RAW, FilenameUtils.normalizeNoEndSeparator(currentFolder.getAbsolutePath())));
    result.add(new Macros(MACROS_JREBEL_PATH, prepareStringForBatch(FilenameUtils.normalizeNoEndSeparator(jrebelPath.getAbsolutePath()))));
    result.add(new Macros(MACROS_JREBEL_PATH_RAW, FilenameUtils.normalizeNoEndSeparator(jrebelPath.getAbsolutePath())));

    result.add(new Macros(MACROS_ENVPROPS, StringUtils.propertiesInJavaCLIFormat(envProperties)));

    return result;
  }

  public String convertXmlDocToString(Document doc) throws Exception {
    Assertion.notNull(doc);
    TransformerFactory tf = TransformerFactory.newInstance();
    Transformer transformer = tf.newTransformer();
    // The output holds only the document content, without the leading XML declaration.
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    StringWriter writer = new StringWriter();
    transformer.transform(new DOMSource(doc), new StreamResult(writer));
    return writer.toString();
  }

  protected ArgChanges asArgChanges(Properties envProperties) {
    ArgChanges changes = new ArgChanges();
    // propertyNames also walks default properties, and a non-String key ends in a
    // ClassCastException. Each key becomes one property argument with its value.
    for (Object keyObj : Collections.list(envProperties.propertyNames())) {
      String key = (String) keyObj;
      changes.add(Arg.property(key, envProperties.getProperty(key)));
    }
    return changes;
  }
}
