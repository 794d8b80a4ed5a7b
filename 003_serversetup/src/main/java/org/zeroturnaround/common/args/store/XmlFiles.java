package org.zeroturnaround.common.args.store;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.io.FileUtils;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reads and writes the XML files of the argument stores, keeping their layout.
 */
final class XmlFiles {

  private XmlFiles() {
  }

  static Document read(File file) throws IOException {
    try {
      SAXBuilder builder = new SAXBuilder();
      // External DTDs are not loaded and every external entity resolves to empty text, so parsing
      // never fetches referenced files or URLs.
      builder.setValidation(false);
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      builder.setEntityResolver((publicId, systemId) -> new org.xml.sax.InputSource(new StringReader("")));
      return builder.build(file);
    } catch (JDOMException e) {
      throw new IOException("Can't parse " + file + ": " + e.getMessage(), e);
    }
  }

  static String toString(Document doc) {
    // The raw format writes whitespace as it was read, so only changed attributes differ.
    return new XMLOutputter(Format.getRawFormat()).outputString(doc);
  }

  static void write(File file, String text) throws IOException {
    FileUtils.writeStringToFile(file, text, "UTF-8");
  }
}
