/*
 * Holds the wizard's shared state: the chosen server, its domains, which domains are selected and
 * each domain's Java runtime. Steps and forms register DataListeners, and every setter notifies
 * them at once, in registration order, on the calling thread. Selection is stored as the set of
 * unselected domains, so any domain counts as selected until it is marked otherwise.
 */
package com.talnolio.javarebel.idea.plugin.external;

import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.serversetup.ide.Domain;
import com.talnolio.serversetup.ide.JavaHomeDetector;
import com.talnolio.serversetup.ide.SimpleUpdater;
import com.talnolio.serversetup.investigator.dsl.ContainerInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.zeroturnaround.common.jvm.JavaVM;

public class WizardData {
  private ContainerInfo info;
  private List<Domain> domains;
  private ArrayList<DataListener> listeners = new ArrayList<DataListener>();
  private HashSet<Domain> unSelectedDomains = new HashSet<Domain>();
  private boolean isJrePerDomain = false;
  private static Log log = LoggerManager.getInstance().getLogger("Intellij UI");

  public ContainerInfo getInfo() {
    return info;
  }

  /**
   * Java detection runs on an updater-model copy of each domain and is copied back only when a
   * home was found; otherwise the domain keeps its previous value.
   */
  public synchronized void setInfo(ContainerInfo info) {
    this.info = info;
    SimpleUpdater updater = new SimpleUpdater();
    domains = updater.getDomains(info);
    for (Domain domain : domains) {
      com.talnolio.serversetup.updater.model.Domain domainTransformed = WizUtil.transform(domain);
      new JavaHomeDetector().detectJavaHome(domainTransformed);
      if (domainTransformed.detectedJavaHome.isDefined()) {
        domain.detectedJavaHome = domainTransformed.detectedJavaHome.get();
      }
    }
    // Domains are loaded before either notification, so server listeners can already read them
    // through getDomains.
    notifyServerListeners();
    notifyDomainListeners();
  }

  private boolean skipDisableStep = true;

  public boolean isSkipDisableStep() {
    return skipDisableStep;
  }

  public void setSkipDisableStep(boolean skipDisableStep) {
    this.skipDisableStep = skipDisableStep;
  }

  private File[] toCanonical(File[] domains) {
    if (domains == null) {
      return null;
    }
    File[] files = new File[domains.length];
    for (int i = 0; i < domains.length; i++) {
      try {
        files[i] = domains[i].getCanonicalFile();
      } catch (IOException e) {
        log.error(e);
      }
    }
    return files;
  }

  public void setJrePerDomain(boolean jrePerDomain) {
    isJrePerDomain = jrePerDomain;
  }

  public boolean isJrePerDomain() {
    return isJrePerDomain;
  }

  /**
   * Returns a copy, so callers cannot change the stored list; before setInfo the list is empty.
   */
  public synchronized List<Domain> getDomains() {
    if (domains == null) {
      return Collections.emptyList();
    }
    return new LinkedList<Domain>(domains);
  }

  /**
   * The unselected set is not cleared by setInfo, and membership depends on Domain's equals and
   * hashCode.
   */
  public void setSelected(Domain domain, boolean isSelected) {
    if (isSelected) {
      unSelectedDomains.remove(domain);
    } else {
      unSelectedDomains.add(domain);
    }
    notifyDomainSelectedListeners(domain, isSelected);
  }

  public boolean isDomainSelected(Domain domain) {
    return !unSelectedDomains.contains(domain);
  }

  public void notifyServerListeners() {
    for (DataListener listener : listeners) {
      listener.onServerChange(info);
    }
  }

  public void notifyDomainListeners() {
    for (DataListener listener : listeners) {
      // Each listener gets its own fresh copy of the list.
      listener.onDomainChange(getDomains());
    }
  }

  public void notifyDomainSelectedListeners(Domain domain, boolean selected) {
    for (DataListener listener : listeners) {
      listener.onDomainSelected(domain, selected);
    }
  }

  public void addDataListener(DataListener listener) {
    listeners.add(listener);
  }

  public void setDomainJavaRelation(Domain domain, JavaVM java) {
    // Stored on the domain itself, so WizUtil.getJava picks this choice ahead of any detected
    // home.
    domain.selectedJavaHome = java;
    notifyRelationListeners(domain, java);
  }

  private void notifyRelationListeners(Domain domain, JavaVM java) {
    for (DataListener listener : listeners) {
      listener.onDomainJavaRelationChange(domain, java);
    }
  }

  public JavaVM getJava(Domain domain) {
    return WizUtil.getJava(domain);
  }

  /**
   * With three domains of which one is marked unselected, two are returned, in the server's domain
   * order.
   */
  public LinkedList<Domain> getEnabledDomains() {
    LinkedList<Domain> domains = new LinkedList<Domain>();
    for (Domain domain : getDomains()) {
      if (isDomainSelected(domain)) {
        domains.add(domain);
      }
    }
    return domains;
  }
}
