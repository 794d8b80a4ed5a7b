package com.talnolio.serversetup.investigator.dsl;

public enum ServerType {
  /**
   * The display name is what ContainerInfo.toString prints.
   */
  TOMCAT("Tomcat", false),
  TOMEE("TomEE", false),
  JBOSS("JBoss", false),
  JETTY("Jetty", false),
  /**
   * Only the domain-based types get real domains from Domains.getDomains.
   */
  GLASSFISH("GlassFish", true),
  WEBLOGIC("WebLogic", true),
  WAS("WebSphere", true);

  private final String displayName;
  private final boolean domainBased;

  ServerType(String displayName, boolean domainBased) {
    this.displayName = displayName;
    this.domainBased = domainBased;
  }

  public String displayName() {
    return displayName;
  }

  /**
   * True for servers whose set-up is per domain (GlassFish domains, WebLogic domains, WebSphere
   * servers) rather than per installation.
   */
  public boolean isDomainBased() {
    return domainBased;
  }
}
