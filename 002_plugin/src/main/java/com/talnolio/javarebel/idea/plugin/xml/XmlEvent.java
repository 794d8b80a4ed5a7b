/*
 * Describes a change to an XML file: which file, and whether it was created or deleted.
 */
package com.talnolio.javarebel.idea.plugin.xml;

import java.io.File;

public interface XmlEvent {
  public boolean wasCreated();
  public boolean wasDeleted();
  public File getFile();
}
