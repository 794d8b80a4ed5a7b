package com.talnolio.javarebel.profile;

/**
 * Access to the application internals of a product profile; the standalone profile has none.
 */
public interface InternalApplicationIntegration {
}
