package com.talnolio.jrebel.conf.bus.plugin;

/**
 * A plug-in an agent jar carries: its class, the name it gives itself and whether it is one of
 * the agent's own (core) plug-ins.
 */
public class PluginInfo {

  private final String className;
  /**
   * This is null when PluginUtil could not load the class or get its name.
   */
  private final String name;
  private final boolean corePlugin;

  public PluginInfo(String className, String name, boolean corePlugin) {
    this.className = className;
    this.name = name;
    this.corePlugin = corePlugin;
  }

  public String getClassName() {
    return className;
  }

  public String getName() {
    return name;
  }

  public boolean isCorePlugin() {
    return corePlugin;
  }
}
