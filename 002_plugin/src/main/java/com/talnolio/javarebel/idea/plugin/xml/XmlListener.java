/*
 * Callbacks that XMLEntity.notifyListeners calls after an XML file is generated or deleted.
 */
package com.talnolio.javarebel.idea.plugin.xml;

public interface XmlListener {
  public void afterGenerated(XmlEvent event);
  public void afterDeleted(XmlEvent event);
}
