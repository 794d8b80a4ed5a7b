package com.talnolio.javarebel.support.resource.virtual.pattern;

/**
 * Ant-style path matching ('?' one character, '*' within one path element, '**' across elements)
 * by the Spring Framework's matcher.
 */
class AntPathMatcher implements PathMatcher
{
  private final org.springframework.util.AntPathMatcher matcher = new org.springframework.util.AntPathMatcher();

  public boolean isPattern(String path)
  {
    return matcher.isPattern(path);
  }

  public boolean match(String pattern, String path)
  {
    return matcher.match(pattern, path);
  }

  public boolean matchStart(String pattern, String path)
  {
    // True when path could be the start of a match, for example a directory worth descending into.
    return matcher.matchStart(pattern, path);
  }

  public String extractPathWithinPattern(String pattern, String path)
  {
    return matcher.extractPathWithinPattern(pattern, path);
  }
}
