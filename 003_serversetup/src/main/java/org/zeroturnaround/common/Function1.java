package org.zeroturnaround.common;

/**
 * A function of one argument.
 */
public interface Function1<A, B> {
  /**
   * Maybe.map treats a null result as none.
   */
  B apply(A a);
}
