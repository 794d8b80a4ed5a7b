package com.talnolio.serversetup.investigator.rules;

import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.investigator.dsl.ServerRuleSet;
import com.talnolio.serversetup.investigator.dsl.ServerType;

/**
 * WebSphere: properties/version/WAS.product in the installation root, an XML file with
 * product/version.
 */
public class WebSphereRuleSet implements ServerRuleSet {

  public ContainerInfo investigate(ServerDSLContext ctx) {
    String version = ctx.openTextFile("properties/version/WAS.product").getTextForXPath("/product/version").trim();
    // An empty or blank version element is not reported as a server.
    if (version.length() == 0) {
      ctx.fail();
    }
    return new ContainerInfo(ServerType.WAS, ctx.getRoot(), version);
  }
}
