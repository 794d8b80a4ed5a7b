package com.talnolio.javarebel.internalsdk;

/**
 * Handle of an agent-core subsystem that is not part of this build; nothing here calls it.
 */
public interface LiveSourceIntegration {
}
