package com.talnolio.serversetup.updater.modifiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerType;

import java.io.File;

import org.junit.Test;

public class ModifierFactoryTest {

  private static AbstractModifier make(ServerType type, String version) {
    // The folder does not exist; these results depend only on type and version.
    return ModifierFactory.getInstance().make(new ContainerInfo(type, new File("server"), version));
  }

  @Test
  public void supportedVersionsGetTheirModifier() {
    assertEquals(TomcatModifier.class, make(ServerType.TOMCAT, "7.0.109").getClass());
    assertEquals(TomcatModifier.class, make(ServerType.TOMEE, "8.0.0").getClass());
    // A JBoss version with a build suffix still reads.
    assertEquals(JBossModifier.class, make(ServerType.JBOSS, "5.1.0.GA (build: x)").getClass());
    // A Jetty version with a dotted qualifier still reads.
    assertEquals(JettyModifier.class, make(ServerType.JETTY, "9.4.43.v20210629").getClass());
    assertEquals(GlassfishModifier.class, make(ServerType.GLASSFISH, "4.1").getClass());
    assertEquals(WeblogicModifier.class, make(ServerType.WEBLOGIC, "12.1.3.0").getClass());
    assertEquals(WebsphereModifier.class, make(ServerType.WAS, "8.5.5.0").getClass());
  }

  @Test
  public void unsupportedVersionsGetNone() {
    // An unsupported version gives null rather than an exception, including a newer Tomcat than
    // one that works.
    assertNull(make(ServerType.TOMCAT, "8.5.1"));
    assertNull(make(ServerType.TOMCAT, "3.3"));
    assertNull(make(ServerType.JETTY, "10.0.0"));
    assertNull(make(ServerType.GLASSFISH, "5.0"));
    assertNull(make(ServerType.WEBLOGIC, "8.1"));
    assertNull(make(ServerType.JBOSS, "3.2.7"));
  }
}
