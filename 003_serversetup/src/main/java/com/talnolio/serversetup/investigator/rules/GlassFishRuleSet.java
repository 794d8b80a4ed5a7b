package com.talnolio.serversetup.investigator.rules;

import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.investigator.dsl.ServerRuleSet;
import com.talnolio.serversetup.investigator.dsl.ServerType;
import com.talnolio.serversetup.investigator.dsl.exceptions.NotFoundException;

/**
 * GlassFish: config/branding/glassfish-version.properties (major_version, minor_version) in the
 * glassfish folder, which may also be given as the distribution folder around it.
 */
public class GlassFishRuleSet implements ServerRuleSet {

  private static final String VERSION_FILE = "config/branding/glassfish-version.properties";

  public ContainerInfo investigate(ServerDSLContext ctx) {
    // The given folder may be the glassfish folder itself or the distribution folder around it.
    try {
      ctx.openTextFile(VERSION_FILE);
    }
    catch (NotFoundException e) {
      // After this fallback, the current folder is the inner glassfish folder.
      ctx.gotoFolder("glassfish").openTextFile(VERSION_FILE);
    }
    // A check only. It throws when domains is missing beside config.
    ctx.folderExists("domains");
    String major = ctx.findProperty("major_version").getStringPartAfterChar('=').trim();
    // The finder is reset between the two searches. E.g. major 3 and minor 1 give "3.1".
    String minor = ctx.resetStringFinder().findProperty("minor_version").getStringPartAfterChar('=').trim();
    // The current folder, not the root, so that Domains looks for domains/ under the glassfish
    // folder.
    return new ContainerInfo(ServerType.GLASSFISH, ctx.getCurrentFolder(), major + "." + minor);
  }
}
