package com.talnolio.javarebel.support.resource.virtual.pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AntPathPatternTest {

  @Test
  public void includesAndExcludesWithWildcards() {
    PathPattern pattern = AntPathPattern.newInstance(new String[] { "com/**/*.class", "lib/a?.jar" },
        new String[] { "com/**/Test*.class" });
    assertTrue(pattern.match("com/x/y/Foo.class"));
    // A leading slash and letter case are ignored.
    assertTrue(pattern.match("/COM/x/Foo.class"));
    assertTrue(pattern.match("lib/ab.jar"));
    // ? matches exactly one character.
    assertFalse(pattern.match("lib/abc.jar"));
    // Excludes win over includes.
    assertFalse(pattern.match("com/x/TestFoo.class"));
    assertFalse(pattern.match("org/Foo.class"));
  }

  @Test
  public void excludesAloneLetTheRestThrough() {
    PathPattern pattern = AntPathPattern.newInstance(null, new String[] { "**/*.txt" });
    assertTrue(pattern.match("a/b.xml"));
    assertFalse(pattern.match("a/b.txt"));
    // With no includes and no excludes, everything matches.
    assertTrue(AntPathPattern.newInstance(null, null).match("anything"));
  }
}
