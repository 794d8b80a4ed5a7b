package com.talnolio.serversetup.ide;

import static org.junit.Assert.assertEquals;

import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.ServerType;
import com.talnolio.serversetup.updater.model.Domain;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.common.jvm.JavaHomeJVM;

public class JavaHomeDetectorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The running JVM's home, so the detected folder is a real Java home.
   */
  private final String javaHome = System.getProperty("java.home");

  @Test
  public void tomcatJavaHomeComesFromSetenvScript() throws Exception {
    File root = tmp.newFolder("tomcat");
    // The echo line checks that other script lines are passed over and the quotes around the value
    // are dropped.
    FileUtils.writeStringToFile(new File(root, "bin/setenv.sh"), "echo noise\nJAVA_HOME=\"" + javaHome + "\"\n", "UTF-8");
    Domain domain = Domain.noDomain(new ContainerInfo(ServerType.TOMCAT, root, "7.0.109"));

    new JavaHomeDetector().detectJavaHome(domain);

    assertEquals(new File(javaHome), ((JavaHomeJVM) domain.detectedJavaHome.get()).getJavaHome());
    // With no JVM selected, the detected home is what is returned.
    assertEquals(javaHome, domain.getSelectedJavaOrFallback().toString());
  }

  @Test
  public void webSphereJavaHomeComesFromServerXmlAndVariables() throws Exception {
    File root = tmp.newFolder("was");
    File node = new File(root, "profiles/p1/config/cells/c1/nodes/n1");
    File server = new File(node, "servers/server1");
    FileUtils.writeStringToFile(new File(server, "server.xml"), "<process:Server xmlns:process=\"p\"><processDefinitions executableName=\"${JAVA_HOME}/bin/java\"/></process:Server>", "UTF-8");
    // JAVA_HOME points at another variable, so the value must be resolved through JDK to the real
    // path.
    FileUtils.writeStringToFile(new File(node, "variables.xml"), "<v:VariableMap xmlns:v=\"v\"><entries symbolicName=\"JAVA_HOME\" value=\"${JDK}\"/>"
        + "<entries symbolicName=\"JDK\" value=\"" + javaHome + "\"/></v:VariableMap>", "UTF-8");
    // The domain is the server folder; variables.xml sits in the node folder two levels up.
    Domain domain = Domain.of(new ContainerInfo(ServerType.WAS, root, "8.5.5.0"), server);

    new JavaHomeDetector().detectJavaHome(domain);
    assertEquals(new File(javaHome), ((JavaHomeJVM) domain.detectedJavaHome.get()).getJavaHome());

    // without the variables the server's bundled java folder is assumed
    new File(node, "variables.xml").delete();
    // Detecting again replaces the earlier result rather than keeping it.
    new JavaHomeDetector().detectJavaHome(domain);
    assertEquals(new File(root, "java"), ((JavaHomeJVM) domain.detectedJavaHome.get()).getJavaHome());
  }
}
