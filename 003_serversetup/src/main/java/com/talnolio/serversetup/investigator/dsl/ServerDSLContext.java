package com.talnolio.serversetup.investigator.dsl;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A fluent language for investigating a server folder: move between folders, open text files and
 * archive entries, find lines in them. A condition that fails throws a ServerSetupDSLException.
 */
public interface ServerDSLContext {

  ServerDSLContext reset();

  void setOperatingSystem(OperatingSystem os);

  ServerDSLContext resetStringFinder();

  /**
   * Ends the investigation with a DSL exception, the same as any condition that does not hold.
   */
  void fail();

  String getFoundString();

  String getStringPartAfterChar(char symbol);

  String getTextForXPath(String xPath);

  ServerDSLContext findManifestProperty(String manifestPropertyName);

  ServerDSLContext findProperty(String propertyName);

  ServerDSLContext findStringStartsWith(String stringStart);

  ServerDSLContext findStringEndsWith(String stringEnd);

  ServerDSLContext findStringForPattern(Pattern pattern);

  String getOpenedTextFileAsString();

  ServerDSLContext openTextFile(String file);

  /**
   * The argument is "jar!entry" relative to the current folder. The jar name may hold a *
   * wildcard, e.g. "jetty-server-*.jar!META-INF/MANIFEST.MF".
   */
  ServerDSLContext openArchiveEntry(String file);

  List<String> getOpenedTextFile();

  /**
   * Lets a rule set start a path from the root again after a gotoFolder that threw.
   */
  ServerDSLContext backToRootFolder();

  OperatingSystem getOS();

  ServerDSLContext isOperatingSystem(OperatingSystem os);

  ServerDSLContext folderExists(String folderName);

  /**
   * Each name goes one folder further down. The rule sets catch NotFoundException here to try
   * another layout.
   */
  ServerDSLContext gotoFolder(String... folderNames);

  ServerDSLContext fileExists(String fileName);

  File getRoot();

  File getCurrentFolder();

  File getOpenedFile();

  /**
   * A "*" element stands for any folder at that level. Domains treats the result as the folders
   * one level below the path.
   */
  Collection<File> findWildcardedFoldersForPath(String... pathFolders);
}
