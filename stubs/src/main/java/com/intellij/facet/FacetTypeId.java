// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.facet;

public class FacetTypeId<F extends Facet> {

  private final String id;

  public FacetTypeId(String id) {
    this.id = id;
  }

  @Override
  public String toString() {
    return id;
  }
}
