/*
 * Decides whether a slash-separated resource path is selected by include and exclude lists, where
 * each entry is either a literal path or a pattern as judged by AntPathMatcher. The constructor
 * normalizes every entry once (backslashes to slashes, optionally lowercased) and sorts it into a
 * literal array or a pattern array. match and matchStart check the excludes first, then the
 * includes, and fall back to matchDefault. newInstance returns the shared NopPathPattern when both
 * lists are empty, which matches everything, as an AntPathPattern with no includes and no excludes
 * would.
 */
package com.talnolio.javarebel.support.resource.virtual.pattern;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

public class AntPathPattern implements PathPattern
{
  private static final String ROOT_PATH = "";

  /**
   * Null lists count as empty, and a pattern built here is always case-insensitive.
   */
  public static PathPattern newInstance(String[] includes, String[] excludes)
  {
    if (includes == null) {
      includes = new String[0];
    }
    if (excludes == null) {
      excludes = new String[0];
    }

    if ((includes.length == 0) && (excludes.length == 0)) {
      return NopPathPattern.INSTANCE;
    }

    return new AntPathPattern(includes, excludes, true);
  }

  private final PathMatcher matcher;
  private final String[] includeSingles;
  private final String[] includePatterns;
  private final String[] excludeSingles;
  private final String[] excludePatterns;
  private final boolean matchDefault;
  private final boolean caseInSensitive;
  private final String descriptor;

  public AntPathPattern(String[] includes, String[] excludes, boolean caseInSensitive)
  {
    matcher = new AntPathMatcher();

    // The empty string is always a literal include, so the root path ("" or "/" once its leading
    // slash is stripped) matches unless an exclude covers it; the sets also drop duplicate entries
    // while keeping first-seen order.
    Collection includeSingles = new LinkedHashSet();
    includeSingles.add("");
    Collection includePatterns = new LinkedHashSet();

    for (int i = 0; i < includes.length; i++) {
      String path = includes[i];
      path = useSlashes(path);
      if (caseInSensitive) {
        path = path.toLowerCase();
      }

      // The matcher alone decides whether an entry holds wildcards; literal entries are later
      // compared with plain string equality, which is cheaper than pattern matching.
      if (this.matcher.isPattern(path)) {
        includePatterns.add(path);
      } else {
        includeSingles.add(path);
      }
    }

    Collection excludeSingles = new LinkedHashSet();
    Collection excludePatterns = new LinkedHashSet();

    for (int i = 0; i < excludes.length; i++) {
      String path = excludes[i];
      path = useSlashes(path);
      if (caseInSensitive) {
        path = path.toLowerCase();
      }

      if (this.matcher.isPattern(path)) {
        excludePatterns.add(path);
      } else {
        excludeSingles.add(path);
      }
    }

    this.includeSingles = (String[]) includeSingles.toArray(new String[includeSingles.size()]);
    this.includePatterns = (String[]) includePatterns.toArray(new String[includePatterns.size()]);
    this.excludeSingles = (String[]) excludeSingles.toArray(new String[excludeSingles.size()]);
    this.excludePatterns = (String[]) excludePatterns.toArray(new String[excludePatterns.size()]);

    // With no includes, every path that escapes the excludes matches; with any include, a path
    // must hit one of them. Example: includes empty and a literal exclude "a/b.txt" gives
    // match("a/b.txt") false and match("a/c.txt") true.
    this.matchDefault = (includes.length == 0);
    this.caseInSensitive = caseInSensitive;

    // The descriptor lists the entries as the caller gave them, before slash and case
    // normalization.
    StringBuffer sb = new StringBuffer();
    sb.append("Pattern");
    if (includes.length != 0) {
      sb.append(" includes=");
      sb.append(Arrays.asList(includes));
    }
    if (excludes.length != 0) {
      sb.append(" excludes=");
      sb.append(Arrays.asList(excludes));
    }
    this.descriptor = sb.toString();
  }

  public boolean match(String path)
  {
    // Only the input is lowercased here, because the stored entries were already lowercased in the
    // constructor; backslashes in the input are not converted.
    if (this.caseInSensitive) {
      path = path.toLowerCase();
    }

    // Exactly one leading slash is removed, so "/com/x" compares equal to the stored entry
    // "com/x".
    path = com.talnolio.jrebel.apache.commons.lang.StringUtils.removeStart(path, "/");

    // Excludes are tested before includes, so a path that is both included and excluded is
    // rejected.
    for (int i = 0; i < this.excludeSingles.length; i++) {
      if (this.excludeSingles[i].equals(path)) {
        return false;
      }
    }
    for (int i = 0; i < this.excludePatterns.length; i++) {
      if (this.matcher.match(this.excludePatterns[i], path)) {
        return false;
      }
    }
    for (int i = 0; i < this.includeSingles.length; i++) {
      if (this.includeSingles[i].equals(path)) {
        return true;
      }
    }
    for (int i = 0; i < this.includePatterns.length; i++) {
      if (this.matcher.match(this.includePatterns[i], path)) {
        return true;
      }
    }
    return this.matchDefault;
  }

  /**
   * Accepts a path that may be a prefix of something the includes select, while an exclude must
   * still match the whole path. A literal include accepts when it starts with the path: include
   * "com/foo/Bar.class" accepts "com/foo", and the empty path is accepted by any literal include,
   * including the built-in "".
   */
  public boolean matchStart(String path)
  {
    if (this.caseInSensitive) {
      path = path.toLowerCase();
    }

    path = com.talnolio.jrebel.apache.commons.lang.StringUtils.removeStart(path, "/");

    for (int i = 0; i < this.excludeSingles.length; i++) {
      if (this.excludeSingles[i].equals(path)) {
        return false;
      }
    }
    for (int i = 0; i < this.excludePatterns.length; i++) {
      if (this.matcher.match(this.excludePatterns[i], path)) {
        return false;
      }
    }
    for (int i = 0; i < this.includeSingles.length; i++) {
      if (this.includeSingles[i].startsWith(path)) {
        return true;
      }
    }
    for (int i = 0; i < this.includePatterns.length; i++) {
      if (this.matcher.matchStart(this.includePatterns[i], path)) {
        return true;
      }
    }
    return this.matchDefault;
  }

  /**
   * Chooses between whole-path matching and prefix matching.
   */
  public boolean match(String path, boolean fullMatch) {
    return fullMatch ? match(path) : matchStart(path);
  }

  public String toString()
  {
    return this.descriptor;
  }

  private static String useSlashes(String path) {
    return path.replace('\\', '/');
  }
}
