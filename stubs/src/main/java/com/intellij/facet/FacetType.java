// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;

import javax.swing.Icon;

public abstract class FacetType<F extends Facet, C extends FacetConfiguration> {

  private final FacetTypeId<F> id;

  /**
   * Ignores stringId and presentableName; IntelliJ keeps them.
   */
  protected FacetType(FacetTypeId<F> id, String stringId, String presentableName) {
    this.id = id;
  }

  /** The registered instance of the given facet type class (the host registers the plug-in's facet types). */
  public static <T extends FacetType> T findInstance(Class<T> type) {
    for (FacetType facetType : FacetTypeRegistry.getInstance().getFacetTypes()) {
      if (type.isInstance(facetType)) {
        return type.cast(facetType);
      }
    }
    return null;
  }

  public FacetTypeId<F> getId() {
    return id;
  }

  public abstract C createDefaultConfiguration();

  public abstract F createFacet(Module module, String name, C configuration, Facet underlyingFacet);

  public abstract boolean isSuitableModuleType(ModuleType moduleType);

  public Icon getIcon() {
    return null;
  }
}
