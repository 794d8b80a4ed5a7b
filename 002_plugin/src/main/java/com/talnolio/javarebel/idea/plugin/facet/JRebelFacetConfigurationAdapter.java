/*
 * Implements every listener callback as an empty method, so a listener can extend it and override
 * only the events it needs while the others do nothing.
 */
package com.talnolio.javarebel.idea.plugin.facet;

public class JRebelFacetConfigurationAdapter implements JRebelFacetConfigurationListener {

  public void privateKeyChanged(String value) {
  }

  public void publicKeyChanged(String value) {
  }

  public void urlChanged(String value) {
  }

  public void secureChanged(boolean value) {
  }

  public void autosyncChanged(boolean value) {
  }

  public void remotingEnabledChanged(boolean value) {
  }

  public void manualXmlChanged(boolean value) {
  }

  public void xmlDirChanged(String value) {
  }

  public void generateAutoXmlChanged(boolean value) {
  }

  public void deleteFilesChanged(boolean value) {
  }

  public void stateChanged() {
  }
  
}
