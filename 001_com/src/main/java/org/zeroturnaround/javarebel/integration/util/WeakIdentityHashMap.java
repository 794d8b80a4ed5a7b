package org.zeroturnaround.javarebel.integration.util;

import org.apache.commons.collections.map.ReferenceIdentityMap;

/**
 * Map that compares keys by identity and holds them weakly: an entry goes when its key is
 * collected.
 */
public class WeakIdentityHashMap extends ReferenceIdentityMap {

  private static final long serialVersionUID = 1L;

  public WeakIdentityHashMap() {
    // Keys are weak and values hard. A value that refers to its own key keeps the entry alive.
    super(WEAK, HARD);
  }

}
