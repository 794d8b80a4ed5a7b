package com.talnolio.javarebel.idea.plugin.remoting.exceptions;

/**
 * The module has no JRebel facet, so it has no remoting settings.
 */
public class JRebelFacetMissing extends Exception {

  /**
   * SynchronizationService shows this message in an error popup as it stands.
   */
  public JRebelFacetMissing(String message) {
    super(message);
  }
}
