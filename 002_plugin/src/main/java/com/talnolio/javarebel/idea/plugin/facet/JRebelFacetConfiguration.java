/*
 * Holds one module's JRebel settings, persists them to and from the facet's XML element, and tells
 * registered listeners when most values change. For secure, autosync, URL, remoting, manual XML
 * and XML directory, each setter stores the value and then calls every listener's matching
 * callback in registration order. setMasterModuleName and setDeleteUnindexed store their value
 * without notifying anyone. JRebelFacetConfigurationProxy extends this class to read some values
 * from another module's configuration.
 */
package com.talnolio.javarebel.idea.plugin.facet;

import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.util.xmlb.XmlSerializer;

import java.util.LinkedList;

import org.jdom.Element;

/**
 * Configuration data provider.
 * 
 *
 */
public class JRebelFacetConfiguration implements FacetConfiguration {
  
  /**
   * Name of the module whose secure, autosync, URL and delete-unindexed values the facet's proxy
   * reads in place of these; null means this configuration is used on its own.
   */
  private volatile String masterModuleName = null;
  
  private volatile boolean remotingEnabled = false;

  private volatile boolean autosync = false;

  /**
   * deleteUnindexed and secure are the only flags that start true, so a new configuration has
   * remoting off but requires a verifying key pair once remoting is turned on.
   */
  private volatile boolean deleteUnindexed = true;
  
  private volatile boolean secure = true;

  private volatile String url = null;

  private volatile boolean manualXML = false;

  private volatile String xmlDir;

  private LinkedList<JRebelFacetConfigurationListener> listeners =
    new LinkedList<JRebelFacetConfigurationListener>();

  public FacetEditorTab[] createEditorTabs(final FacetEditorContext editorContext,
                                           final FacetValidatorsManager facetValidatorsManager) {
    return new FacetEditorTab[]{new JRebelFacetTab(editorContext, this)};
  }

  public boolean isDeleteUnindexed() {
    return deleteUnindexed;
  }

  public void setDeleteUnindexed(boolean deleteUnindexed) {
    this.deleteUnindexed = deleteUnindexed;
  }

  public boolean isSecure() {
    return secure;
  }

  public void setSecure(boolean secure) {
    this.secure = secure;
    notifyAboutSecure(secure);
  }

  public boolean isAutosync() {
    return autosync;
  }

  public void setAutosync(boolean autosync) {
    this.autosync = autosync;
    notifyAboutAutosync(autosync);
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    
    // Blank input is normalised to null so callers need only a null check; for example "  " trims
    // to "", becomes null, and listeners receive null, which JRebelFacet.isReadyToRemote treats as
    // no URL.
    if(url != null && url.trim().isEmpty()) {
      url = null;
    }
    
    this.url = url;
    notifyAboutUrl(url);
  }


  public void readExternal(final Element element)
  throws InvalidDataException {
    // Fills this existing instance from the element rather than building a new one, so registered
    // listeners stay attached.
    XmlSerializer.deserializeInto(this, element);
  }

  public void writeExternal(final Element element)
  throws WriteExternalException {
    // Serializes into a temporary element, detaches its children, and makes them the whole content
    // of the given element, replacing anything it held.
    element.setContent(XmlSerializer.serialize(this).removeContent());
  }

  public boolean isRemotingEnabled() {
    return remotingEnabled;
  }

  public void setRemotingEnabled(boolean remotingEnabled) {
    this.remotingEnabled = remotingEnabled;
    notifyAboutRemotingEnabled(remotingEnabled);
  }

  public boolean isManualXML() {
    return manualXML;
  }

  public void setManualXML(boolean manualXML) {
    this.manualXML = manualXML;
    notifyAboutManualXml(manualXML);
  }

  public String getXmlDir() {
    return xmlDir;
  }

  public void setXmlDir(String xmlDirPath) {
    this.xmlDir = xmlDirPath;
    notifyAboutXmlDirs(xmlDirPath);
  }
  
  public String getMasterModuleName() {
    return masterModuleName;
  }
  
  public void setMasterModuleName(String masterModuleName) {
    this.masterModuleName = masterModuleName;
  }

  public void addListener(JRebelFacetConfigurationListener listener) {
    // Duplicates, judged by equals, are ignored, so a listener added twice still gets each
    // callback once and a single removeListener call drops it.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeListener(JRebelFacetConfigurationListener listener) {
    listeners.remove(listener);
  }

  public void notifyListeners() {
    for (JRebelFacetConfigurationListener listener : listeners) {
      // Sends the general change event, which no setter here fires; callers invoke it themselves
      // after changing state.
      listener.stateChanged();
    }
  }

  private void notifyAboutXmlDirs(String xmlDirPath) {
    for (JRebelFacetConfigurationListener listener : listeners) {
      listener.xmlDirChanged(xmlDirPath);
    }
  }

  private void notifyAboutManualXml(boolean manualXML) {
    for (JRebelFacetConfigurationListener listener : listeners) {
      listener.manualXmlChanged(manualXML);
    }
  }

  private void notifyAboutPublicKey(String publicKey) {
    for (JRebelFacetConfigurationListener listener : listeners) {
      listener.publicKeyChanged(publicKey);
    }
  }

  private void notifyAboutPrivateKey(String privateKey) {
    for (JRebelFacetConfigurationListener listener : listeners) {
      listener.privateKeyChanged(privateKey);
    }
  }

  private void notifyAboutRemotingEnabled(boolean enabled) {
    for (JRebelFacetConfigurationListener listener : listeners) {
      listener.remotingEnabledChanged(enabled);
    }
  }

  private void notifyAboutUrl(String url) {
    for (JRebelFacetConfigurationListener listener : listeners) {
      listener.urlChanged(url);
    }
  }

  private void notifyAboutSecure(boolean secure) {
    for (JRebelFacetConfigurationListener listener : listeners) {
      listener.secureChanged(secure);
    }
  }

  private void notifyAboutAutosync(boolean autosync) {
    for (JRebelFacetConfigurationListener listener : listeners) {
      listener.autosyncChanged(autosync);
    }
  }

}
