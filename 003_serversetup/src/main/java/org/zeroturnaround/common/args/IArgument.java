package org.zeroturnaround.common.args;

/**
 * One JVM argument, and a pattern for finding arguments of the same kind in an argument list.
 */
public interface IArgument {

  /**
   * The ID form is what ArgChanges tests with matches.
   */
  String asString(ArgFormatter formatter);

  /**
   * True when the raw argument is of this kind (e.g. the same -D property, whatever its value).
   */
  boolean matches(String rawArgument);

  /**
   * Parses a raw argument that this one matches.
   */
  IArgument fromString(String rawArgument);
}
