package com.talnolio.serversetup.updater.modifiers;

import com.talnolio.serversetup.investigator.dsl.ContainerInfo;

/**
 * Picks the modifier that supports a server's type and version.
 */
public class ModifierFactory {

  private static final ModifierFactory INSTANCE = new ModifierFactory();

  public static ModifierFactory getInstance() {
    return INSTANCE;
  }

  /**
   * A new modifier for the server, or null when no modifier supports its type and version.
   */
  public AbstractModifier make(ContainerInfo info) {
    // New instances on every call, so no modifier state is shared between servers. When more than
    // one modifier supports a server, the first in this order wins.
    AbstractModifier[] modifiers = {new TomcatModifier(), new JBossModifier(), new JettyModifier(), new GlassfishModifier(), new WeblogicModifier(), new WebsphereModifier()};
    for (AbstractModifier modifier : modifiers) {
      if (modifier.isVersionSupported(info)) {
        return modifier;
      }
    }
    // Callers must handle null.
    return null;
  }
}
