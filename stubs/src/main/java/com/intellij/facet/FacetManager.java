// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The facets of one module, kept in memory.
 */
public abstract class FacetManager {

  /**
   * Entries are never removed here, while IntelliJ disposes a module's manager with its module.
   */
  private static final Map<Module, FacetManager> managers = new IdentityHashMap<Module, FacetManager>();

  public static FacetManager getInstance(Module module) {
    synchronized (managers) {
      FacetManager manager = managers.get(module);
      if (manager == null) {
        manager = new FacetManagerImpl(module);
        managers.put(module, manager);
      }
      return manager;
    }
  }

  public abstract <F extends Facet> F getFacetByType(FacetTypeId<F> typeId);

  public abstract ModifiableFacetModel createModifiableModel();

  public abstract <F extends Facet, C extends FacetConfiguration> F createFacet(FacetType<F, C> type, String name, Facet underlying);
}
