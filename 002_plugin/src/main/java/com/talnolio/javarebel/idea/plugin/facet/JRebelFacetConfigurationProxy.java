/*
 * Merges two module configurations: isSecure, isAutosync, getUrl and isDeleteUnindexed read from
 * the foreign one, which JRebelFacet.getConfigurationProxy takes from the master module. Every
 * other getter, every setter, listener registration, editor tabs and XML persistence go to the
 * base. Writing through the proxy therefore never alters the master, and a value just set may
 * differ from what the next read returns.
 */
package com.talnolio.javarebel.idea.plugin.facet;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import org.jdom.Element;

public class JRebelFacetConfigurationProxy extends JRebelFacetConfiguration {
  
  private JRebelFacetConfiguration base;
  private JRebelFacetConfiguration foreign;
  
  
  public JRebelFacetConfigurationProxy(JRebelFacetConfiguration base,
      JRebelFacetConfiguration foreign) {
    // The inherited fields stay at their defaults; every overridden accessor delegates instead of
    // reading them.
    super();
    this.base = base;
    this.foreign = foreign;
  }

  @Override
  public void removeListener(JRebelFacetConfigurationListener listener) {
    base.removeListener(listener);
  }

  /**
   * Example: with base secure false and master secure true this returns true, so
   * JRebelFacet.isReadyToRemote then needs a verifying key pair.
   */
  @Override
  public boolean isSecure() {
    return foreign.isSecure();
  }

  @Override
  public void setSecure(boolean secure) {
    // Stores on base only, so when the master's value differs, isSecure still returns the master's
    // value right after this call.
    base.setSecure(secure);
  }

  @Override
  public boolean isAutosync() {
    return foreign.isAutosync();
  }

  @Override
  public void setAutosync(boolean autosync) {
    base.setAutosync(autosync);
  }

  @Override
  public String getUrl() {
    return foreign.getUrl();
  }

  @Override
  public void setUrl(String url) {
    base.setUrl(url);
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    base.readExternal(element);
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    base.writeExternal(element);
  }

  @Override
  public boolean isRemotingEnabled() {
    // Remoting itself stays per module, so a module can keep it off even when its master has it
    // on.
    return base.isRemotingEnabled();
  }

  @Override
  public void setRemotingEnabled(boolean remotingEnabled) {
    base.setRemotingEnabled(remotingEnabled);
  }

  @Override
  public boolean isManualXML() {
    return base.isManualXML();
  }

  @Override
  public void setManualXML(boolean manualXML) {
    base.setManualXML(manualXML);
  }

  @Override
  public String getXmlDir() {
    return base.getXmlDir();
  }

  @Override
  public void setXmlDir(String xmlDirPath) {
    base.setXmlDir(xmlDirPath);
  }

  @Override
  public String getMasterModuleName() {
    return base.getMasterModuleName();
  }

  @Override
  public void setMasterModuleName(String masterModuleName) {
    base.setMasterModuleName(masterModuleName);
  }

  @Override
  public void addListener(JRebelFacetConfigurationListener listener) {
    base.addListener(listener);
  }

  @Override
  public FacetEditorTab[] createEditorTabs(FacetEditorContext editorContext,
      FacetValidatorsManager facetValidatorsManager) {
    return base.createEditorTabs(editorContext, facetValidatorsManager);
  }

  @Override
  public boolean isDeleteUnindexed() {
    return foreign.isDeleteUnindexed();
  }
  
  @Override
  public void setDeleteUnindexed(boolean deleteUnindexed) {
    base.setDeleteUnindexed(deleteUnindexed);
  }
  
  

}
