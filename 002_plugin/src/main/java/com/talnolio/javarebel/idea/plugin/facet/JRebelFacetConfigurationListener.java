/*
 * Callbacks a configuration uses to report a changed setting, each passed the new value;
 * stateChanged carries no value and signals a general change.
 */
package com.talnolio.javarebel.idea.plugin.facet;

public interface JRebelFacetConfigurationListener {
  void privateKeyChanged(String value);
  void publicKeyChanged(String value);
  void urlChanged(String value);
  void secureChanged(boolean value);
  void autosyncChanged(boolean value);
  void remotingEnabledChanged(boolean value);
  void manualXmlChanged(boolean value);
  void xmlDirChanged(String value);
  void generateAutoXmlChanged(boolean value);
  void deleteFilesChanged(boolean value);
  void stateChanged();
  
}
