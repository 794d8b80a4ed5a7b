package com.talnolio.serversetup.investigator.rules;

import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.investigator.dsl.ServerRuleSet;
import com.talnolio.serversetup.investigator.dsl.ServerType;

/**
 * WebLogic: the WebLogic home holds server/lib/weblogic.jar, whose manifest gives the
 * Implementation-Version.
 */
public class WebLogicRuleSet implements ServerRuleSet {

  public ContainerInfo investigate(ServerDSLContext ctx) {
    // The context root must be the WebLogic home. Domains looks one folder above it. The space
    // after the colon is trimmed by ServerVersion.
    String version = ctx.openArchiveEntry("server/lib/weblogic.jar!META-INF/MANIFEST.MF")
        .findManifestProperty("Implementation-Version").getStringPartAfterChar(':');
    return new ContainerInfo(ServerType.WEBLOGIC, ctx.getRoot(), version);
  }
}
