/*
 * Parses a UTF-8 stream into a nanoxml element tree and reads it: bodies and attributes are
 * trimmed, with blank or missing values returned as null, and children are looked up by exact name
 * among direct children only.
 */
package com.talnolio.javarebel.util;

import com.talnolio.jrebel.apache.commons.lang.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import nanoxml.XMLElement;
import nanoxml.XMLParseException;

public class XmlUtil {

  public static XMLElement parse(InputStream in) throws XMLParseException, IOException {
    XMLElement element = new XMLElement();

    // Bytes are always decoded as UTF-8; the stream is left open for the caller.
    element.parseFromReader(new InputStreamReader(in, Charset.forName("UTF-8")));

    return element;
  }

  public static String getBody(XMLElement element) {
    return StringUtils.trimToNull(element.getContent());
  }

  /**
   * Uses only the first child with that name; null if there is none or its body is blank.
   */
  public static String getElementBody(XMLElement parent, String name) {
    XMLElement element = getChildElement(parent, name);

    if (element != null) {

      return getBody(element);

    }

    return null;
  }

  public static String getAttribute(XMLElement el, String name) {

    return StringUtils.trimToNull(el.getStringAttribute(name));

  }

  public static String requireAttribute(XMLElement el, String name) {

    String result = getAttribute(el, name);

    if (result == null) {

      throw new IllegalStateException("Attribute '" + name + "' is required");

    }

    return result;

  }

  /**
   * A non-blank attribute wins over the body; the error names the attribute even though the body
   * was also checked.
   */
  public static String requireAttributeOrBody(XMLElement el, String name) {

    String result = getAttribute(el, name);

    if (result == null) {

      result = getBody(el);

    }

    if (result == null) {

      throw new IllegalStateException("Attribute '" + name + "' is required");

    }

    return result;

  }

  /**
   * Scans direct children only, returning the first exact name match.
   */
  public static XMLElement getChildElement(XMLElement parent, String name) {

    Collection<?> elements = parent.getChildren();

    for (Iterator<?> i = elements.iterator(); i.hasNext();) {

      XMLElement element = (XMLElement) i.next();

      if (name.equals(element.getName())) {

        return element;

      }

    }

    return null;

  }

  /**
   * Collects every direct child with the name, in the order getChildren returns them; empty array
   * when none match.
   */
  public static XMLElement[] getChildElements(XMLElement parent, String name) {

    List<XMLElement> result = new ArrayList<XMLElement>();

    Collection<?> elements = parent.getChildren();

    for (Iterator<?> i = elements.iterator(); i.hasNext();) {

      XMLElement element = (XMLElement) i.next();

      if (name.equals(element.getName())) {

        result.add(element);

      }

    }

    return result.toArray(new XMLElement[result.size()]);

  }

  /**
   * Returns all direct children regardless of name.
   */
  public static XMLElement[] getChildElements(XMLElement parent) {

    Collection<?> elements = parent.getChildren();

    return elements.toArray(new XMLElement[elements.size()]);

  }

}
