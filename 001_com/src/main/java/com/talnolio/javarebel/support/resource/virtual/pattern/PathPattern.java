/*
 * Contract for path filters, with a whole-path test, a prefix test, and one method that chooses
 * between them.
 */
package com.talnolio.javarebel.support.resource.virtual.pattern;

public abstract interface PathPattern
{
  public abstract boolean match(String path);

  public abstract boolean matchStart(String path);

  public abstract boolean match(String path, boolean fullMatch);
}
