package org.zeroturnaround.javarebel;

/**
 * A plug-in that the agent loads: checkDependencies tells whether it applies, preinit starts it.
 */
public interface Plugin {

  void preinit();

  boolean checkDependencies(ClassLoader classLoader, ClassResourceSource classResourceSource);

  String getId();

  String getName();

  String getAuthor();

  String getDescription();

  String getWebsite();

  String getSupportedVersions();

  String getTestedVersions();

}
