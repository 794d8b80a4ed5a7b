// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

public class Facet<C extends FacetConfiguration> {

  private final FacetType type;
  private final Module module;
  private final String name;
  private final C configuration;

  /**
   * underlyingFacet is ignored here, while IntelliJ keeps it as the facet's parent.
   */
  public Facet(FacetType facetType, Module module, String name, C configuration, Facet underlyingFacet) {
    this.type = facetType;
    this.module = module;
    this.name = name;
    this.configuration = configuration;
  }

  public FacetType getType() {
    return type;
  }

  public FacetTypeId getTypeId() {
    return type.getId();
  }

  public Module getModule() {
    return module;
  }

  public String getName() {
    return name;
  }

  public C getConfiguration() {
    return configuration;
  }
}
