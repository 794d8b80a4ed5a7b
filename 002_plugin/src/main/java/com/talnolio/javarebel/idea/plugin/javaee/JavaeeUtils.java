package com.talnolio.javarebel.idea.plugin.javaee;

/**
 * Whether the IDE carries its Java EE support, whose classes (web facets) are used only then.
 */
public class JavaeeUtils {

  public static boolean isJavaeePresent() {
    try {
      // Any failure to load the class, errors included, reads as no Java EE support.
      Class.forName("com.intellij.javaee.web.facet.WebFacet");
      return true;
    } catch (Throwable e) {
      return false;
    }
  }
}
