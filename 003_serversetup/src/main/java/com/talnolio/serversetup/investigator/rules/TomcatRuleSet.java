package com.talnolio.serversetup.investigator.rules;

import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.investigator.dsl.ServerRuleSet;
import com.talnolio.serversetup.investigator.dsl.ServerType;
import com.talnolio.serversetup.investigator.dsl.exceptions.NotFoundException;

/**
 * Tomcat: catalina.jar (lib/ from 6 on, server/lib/ before) holds ServerInfo.properties with
 * server.info=Apache Tomcat/VERSION. TomEE adds tomee-catalina-VERSION.jar to lib/.
 */
public class TomcatRuleSet implements ServerRuleSet {

  private static final String SERVER_INFO = "catalina.jar!org/apache/catalina/util/ServerInfo.properties";

  public ContainerInfo investigate(ServerDSLContext ctx) {
    // Without a bin folder the folder is not taken for Tomcat.
    ctx.fileExists("bin");
    try {
      // From 6 on, catalina.jar lives in lib/. Before that it lives in server/lib/.
      ctx.openArchiveEntry("lib/" + SERVER_INFO);
    }
    catch (NotFoundException e) {
      ctx.openArchiveEntry("server/lib/" + SERVER_INFO);
    }
    // E.g. "server.info=Apache Tomcat/7.0.109" gives "7.0.109".
    String version = ctx.findProperty("server.info").getStringPartAfterChar('/');
    try {
      // The TomEE check comes after the Tomcat version is read. A TomEE folder is reported as
      // TomEE only, not also as Tomcat.
      String jar = ctx.gotoFolder("lib").openArchiveEntry("tomee-catalina-*.jar!META-INF/MANIFEST.MF").getOpenedFile().getName();
      // E.g. "tomee-catalina-8.0.0.jar" gives "8.0.0".
      return new ContainerInfo(ServerType.TOMEE, ctx.getRoot(), jar.substring("tomee-catalina-".length(), jar.length() - ".jar".length()));
    }
    catch (NotFoundException e) {
      // No TomEE jar in lib/, so this is plain Tomcat with the server.info version.
      return new ContainerInfo(ServerType.TOMCAT, ctx.getRoot(), version);
    }
  }
}
