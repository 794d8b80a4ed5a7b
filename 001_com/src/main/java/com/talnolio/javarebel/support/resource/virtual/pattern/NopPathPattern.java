/*
 * Pattern that accepts every path in full and as a prefix; one shared instance stands in for an
 * empty include/exclude configuration.
 */
package com.talnolio.javarebel.support.resource.virtual.pattern;

public final class NopPathPattern implements PathPattern
{
  public static final PathPattern INSTANCE = new NopPathPattern();

  private NopPathPattern()
  {
  }

  public boolean match(String path)
  {
    return true;
  }

  public boolean matchStart(String path)
  {
    return true;
  }

  public boolean match(String path, boolean fullMatch)
  {
    return true;
  }

  public String toString()
  {
    return "[]";
  }
}
