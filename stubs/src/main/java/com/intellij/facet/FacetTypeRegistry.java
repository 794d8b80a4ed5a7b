// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.facet;

import java.util.ArrayList;
import java.util.List;

public class FacetTypeRegistry {

  private static final FacetTypeRegistry INSTANCE = new FacetTypeRegistry();
  private final List<FacetType> types = new ArrayList<FacetType>();

  public static FacetTypeRegistry getInstance() {
    return INSTANCE;
  }

  public synchronized void registerFacetType(FacetType type) {
    types.add(type);
  }

  public synchronized FacetType[] getFacetTypes() {
    return types.toArray(new FacetType[types.size()]);
  }

  public synchronized <F extends Facet, C extends FacetConfiguration> FacetType<F, C> findFacetType(FacetTypeId<F> id) {
    for (FacetType type : types) {
      if (type.getId() == id) {
        return type;
      }
    }
    return null;
  }
}
