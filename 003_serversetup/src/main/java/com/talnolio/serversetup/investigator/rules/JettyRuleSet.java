package com.talnolio.serversetup.investigator.rules;

import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.investigator.dsl.ServerRuleSet;
import com.talnolio.serversetup.investigator.dsl.ServerType;
import com.talnolio.serversetup.investigator.dsl.exceptions.NotFoundException;

import java.util.regex.Pattern;

/**
 * Jetty: start.jar in the root, and the version from VERSION.txt (a line jetty-VERSION ...), else
 * from the manifest of lib/jetty-server-VERSION.jar.
 */
public class JettyRuleSet implements ServerRuleSet {

  /**
   * A line starting with "jetty-" and a digit.
   */
  private static final Pattern VERSION_LINE = Pattern.compile("jetty-\\d.*");

  public ContainerInfo investigate(ServerDSLContext ctx) {
    // Without start.jar the folder is not taken for Jetty.
    ctx.fileExists("start.jar");
    String version;
    try {
      // ServerVersion keeps only the leading numbers of the part after '-'.
      version = ctx.openTextFile("VERSION.txt").findStringForPattern(VERSION_LINE).getStringPartAfterChar('-');
    }
    catch (NotFoundException e) {
      version = ctx.gotoFolder("lib").openArchiveEntry("jetty-server-*.jar!META-INF/MANIFEST.MF")
          .findManifestProperty("Implementation-Version").getStringPartAfterChar(':');
    }
    return new ContainerInfo(ServerType.JETTY, ctx.getRoot(), version);
  }
}
