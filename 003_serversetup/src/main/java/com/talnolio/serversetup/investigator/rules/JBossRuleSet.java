package com.talnolio.serversetup.investigator.rules;

import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.investigator.dsl.ServerRuleSet;
import com.talnolio.serversetup.investigator.dsl.ServerType;
import com.talnolio.serversetup.investigator.dsl.exceptions.NotFoundException;

/**
 * JBoss 4-6: the Implementation-Version of bin/run.jar's manifest. JBoss 7 and later: jboss-modules.jar
 * in the root, and the manifest of the server module's jar (jboss-as-server or wildfly-server).
 */
public class JBossRuleSet implements ServerRuleSet {

  public ContainerInfo investigate(ServerDSLContext ctx) {
    try {
      // The older layout, which has bin/run.jar.
      ctx.openArchiveEntry("bin/run.jar!META-INF/MANIFEST.MF");
    }
    catch (NotFoundException e) {
      // Without jboss-modules.jar the exception is not caught, so the rule set ends.
      ctx.fileExists("jboss-modules.jar");
      try {
        // The layered module layout comes first.
        ctx.gotoFolder("modules", "system", "layers", "base");
      }
      catch (NotFoundException legacyLayout) {
        // Back to the root, so "modules" is looked up from there and not from where the failed
        // path stopped.
        ctx.backToRootFolder().gotoFolder("modules");
      }
      ctx.gotoFolder("org", "jboss", "as", "server", "main");
      try {
        // The jar name carries the version, hence the wildcard. WildFly names the jar differently.
        ctx.openArchiveEntry("jboss-as-server-*.jar!META-INF/MANIFEST.MF");
      }
      catch (NotFoundException wildfly) {
        ctx.openArchiveEntry("wildfly-server-*.jar!META-INF/MANIFEST.MF");
      }
    }
    // The space after the colon is trimmed by ServerVersion.
    String version = ctx.findManifestProperty("Implementation-Version").getStringPartAfterChar(':');
    // Always the root given, whichever layout matched.
    return new ContainerInfo(ServerType.JBOSS, ctx.getRoot(), version);
  }
}
