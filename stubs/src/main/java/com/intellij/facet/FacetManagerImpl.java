// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

import java.util.ArrayList;
import java.util.List;

public class FacetManagerImpl extends FacetManager {

  private final Module module;
  private final List<Facet> facets = new ArrayList<Facet>();

  public FacetManagerImpl(Module module) {
    this.module = module;
  }

  public synchronized <F extends Facet> F getFacetByType(FacetTypeId<F> typeId) {
    for (Facet facet : facets) {
      if (facet.getTypeId() == typeId) {
        return (F) facet;
      }
    }
    return null;
  }

  /** Changes reach the module on commit. */
  public ModifiableFacetModel createModifiableModel() {
    final List<Facet> added = new ArrayList<Facet>();
    final List<Facet> removed = new ArrayList<Facet>();
    return new ModifiableFacetModel() {
      public void addFacet(Facet facet) {
        added.add(facet);
      }

      public void removeFacet(Facet facet) {
        removed.add(facet);
      }

      public void commit() {
        synchronized (FacetManagerImpl.this) {
          facets.removeAll(removed);
          for (Facet facet : added) {
            if (!facets.contains(facet)) {
              facets.add(facet);
            }
          }
        }
      }
    };
  }

  public <F extends Facet, C extends FacetConfiguration> F createFacet(FacetType<F, C> type, String name, Facet underlying) {
    return type.createFacet(module, name, type.createDefaultConfiguration(), underlying);
  }
}
