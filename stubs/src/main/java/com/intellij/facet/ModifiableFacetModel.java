// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.facet;

public interface ModifiableFacetModel {

  void addFacet(Facet facet);

  void removeFacet(Facet facet);

  void commit();
}
