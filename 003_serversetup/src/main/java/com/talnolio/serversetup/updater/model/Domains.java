package com.talnolio.serversetup.updater.model;

import com.talnolio.serversetup.investigator.RuleSolver;
import com.talnolio.serversetup.investigator.dsl.ContainerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The domains of a server: GlassFish domains/DOMAIN (with config/domain.xml), WebLogic
 * user_projects/domains/DOMAIN beside the WebLogic home (with bin/), WebSphere
 * profiles/P/config/cells/C/nodes/N/servers/SERVER (with server.xml). Other servers have one
 * domain that is no real domain.
 */
public final class Domains {

  private Domains() {
  }

  public static List<Domain> getDomains(ContainerInfo info) {
    File root = info.getRoot();
    switch (info.getType()) {
      case GLASSFISH:
        // Domains under the glassfish folder. Only folders holding config/domain.xml count.
        return domains(info, RuleSolver.createContext(root).findWildcardedFoldersForPath("domains"), "config/domain.xml");
      case WEBLOGIC:
        // getAbsoluteFile first, because a relative root such as "wlserver" has no parent
        // otherwise.
        File parent = root.getAbsoluteFile().getParentFile();
        // user_projects sits beside the WebLogic home, not inside it.
        return domains(info, RuleSolver.createContext(parent).findWildcardedFoldersForPath("user_projects", "domains"), "bin");
      case WAS:
        // Each "*" matches any profile, cell or node, so every server of every profile is listed.
        return domains(info, RuleSolver.createContext(root).findWildcardedFoldersForPath("profiles", "*", "config", "cells", "*", "nodes", "*", "servers"), "server.xml");
      default:
        // One pseudo-domain for servers that are set up per installation.
        return Collections.singletonList(Domain.noDomain(info));
    }
  }

  private static List<Domain> domains(ContainerInfo info, Collection<File> folders, String marker) {
    List<File> sorted = new ArrayList<File>();
    for (File folder : folders) {
      // Folders without the marker are dropped, so leftover folders are not taken for domains.
      if (new File(folder, marker).exists()) {
        sorted.add(folder);
      }
    }
    // Sorted by path for a stable order, whatever order the folder listing gave.
    Collections.sort(sorted);
    List<Domain> result = new ArrayList<Domain>();
    for (File folder : sorted) {
      result.add(Domain.of(info, folder));
    }
    return result;
  }
}
