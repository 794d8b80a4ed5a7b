// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.extensions;

public final class PluginId {

  private final String id;

  private PluginId(String id) {
    this.id = id;
  }

  public static PluginId getId(String id) {
    return new PluginId(id);
  }

  public String getIdString() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PluginId && ((PluginId) o).id.equals(id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
