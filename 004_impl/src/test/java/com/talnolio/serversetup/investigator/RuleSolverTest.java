package com.talnolio.serversetup.investigator;

import static org.junit.Assert.assertEquals;

import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerType;
import com.talnolio.serversetup.investigator.dsl.impl.ServerFolders;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RuleSolverTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Runs a solver with the default rule sets over one folder and returns every container it
   * recognised.
   */
  private static List<ContainerInfo> solve(File folder) {
    RuleSolver solver = new RuleSolver(folder, RuleSolver.defaultRuleSets());
    solver.solve();
    return solver.getContainerInfo();
  }

  @Test
  public void recognisesTomcatAndTomEE() throws Exception {
    File root = ServerFolders.tomcat(tmp.newFolder("tomcat"), "7.0.109");
    List<ContainerInfo> infos = solve(root);
    assertEquals(1, infos.size());
    assertEquals(ServerType.TOMCAT, infos.get(0).getType());
    assertEquals("7.0.109", infos.get(0).getVersion().versionAsString());
    assertEquals(root, infos.get(0).getRoot());

    // A tomee-catalina jar added to the same Tomcat folder must turn the result into TomEE. Its
    // manifest has no version, so "7.0.5" can only come from the jar's file name.
    ServerFolders.jar(root, "lib/tomee-catalina-7.0.5.jar", "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n");
    infos = solve(root);
    assertEquals(ServerType.TOMEE, infos.get(0).getType());
    assertEquals("7.0.5", infos.get(0).getVersion().versionAsString());
  }

  @Test
  public void recognisesGlassFishFromItsDistributionFolder() throws Exception {
    // The solver is pointed at the distribution folder, yet the reported root must be the inner
    // glassfish folder that ServerFolders.glassfish returns.
    File dist = tmp.newFolder("glassfish4");
    File inner = ServerFolders.glassfish(dist, "4", "1");
    List<ContainerInfo> infos = solve(dist);
    assertEquals(1, infos.size());
    assertEquals(ServerType.GLASSFISH, infos.get(0).getType());
    // Major "4" and minor "1" from the branding properties combine to "4.1".
    assertEquals("4.1", infos.get(0).getVersion().versionAsString());
    assertEquals(inner, infos.get(0).getRoot());
  }

  @Test
  public void recognisesJBossAs7WithoutTheLayersFolder() throws Exception {
    // The server jar sits directly under modules/, with no layers folder, and only
    // jboss-modules.jar marks the root.
    File root = tmp.newFolder("jboss-as-7.1.1");
    ServerFolders.write(root, "jboss-modules.jar", "");
    ServerFolders.jar(root, "modules/org/jboss/as/server/main/jboss-as-server-7.1.1.Final.jar", "META-INF/MANIFEST.MF",
        "Manifest-Version: 1.0\nImplementation-Version: 7.1.1.Final\n");
    List<ContainerInfo> infos = solve(root);
    assertEquals(1, infos.size());
    assertEquals(ServerType.JBOSS, infos.get(0).getType());
    assertEquals("7.1.1.Final", infos.get(0).getVersion().versionAsString());
  }

  @Test
  public void recognisesNothingInAnEmptyFolder() throws Exception {
    assertEquals(0, solve(tmp.newFolder("empty")).size());
  }
}
