/*
 * Callback base for changes to the wizard's data: server, domain list, a domain's Java and domain
 * selection. Each method is empty, so a subclass overrides only the events it needs.
 */
package com.talnolio.javarebel.idea.plugin.external;

import com.talnolio.serversetup.ide.Domain;
import com.talnolio.serversetup.investigator.dsl.ContainerInfo;

import java.util.List;

import org.zeroturnaround.common.jvm.JavaVM;

public abstract class DataListener {
  public void onServerChange(ContainerInfo container) {

  }

  public void onDomainChange(List<Domain> containers) {

  }

  public void onDomainJavaRelationChange(Domain domain, JavaVM java) {

  }

  public void onDomainSelected(Domain domain, boolean selected) {
    
  }

}
