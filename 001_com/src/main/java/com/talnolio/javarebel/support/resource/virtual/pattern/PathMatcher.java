/*
 * Matcher contract used by AntPathPattern: it tells wildcard entries from literal ones and tests
 * either a whole path or a path prefix against a pattern.
 */
package com.talnolio.javarebel.support.resource.virtual.pattern;

public abstract interface PathMatcher
{
  public abstract boolean isPattern(String path);

  public abstract boolean match(String pattern, String path);

  public abstract boolean matchStart(String pattern, String path);

  public abstract String extractPathWithinPattern(String pattern, String path);
}
