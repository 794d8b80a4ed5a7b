package com.talnolio.serversetup.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnolio.serversetup.investigator.RuleSolver;
import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.OperatingSystem;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.investigator.dsl.impl.ServerFolders;
import com.talnolio.serversetup.updater.modifiers.AbstractModifier;
import com.talnolio.serversetup.updater.modifiers.ChangedFile;
import com.talnolio.serversetup.updater.modifiers.ModifierFactory;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.common.jvm.JavaHomeJVM;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

/**
 * The wizard's flow: recognise the server, plan the changes, back up and apply them, undo them.
 */
public class SimpleUpdaterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final SimpleUpdater updater = new SimpleUpdater();
  private JRebel agent;
  private String agentArg;

  @Before
  public void agentJar() throws Exception {
    // The folder name has a space, so the scripts must quote the agent path.
    File jar = ServerFolders.jar(tmp.getRoot(), "agent dir/jrebel.jar", "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nPremain-Class: Agent\n");
    // Jar copies go into the temporary folder.
    agent = new JRebel(jar) {
      @Override
      public File getJRebelJarCopyDir() {
        return new File(tmp.getRoot(), "copies");
      }
    };
    agentArg = "-javaagent:" + jar.getAbsolutePath();
  }

  private static ContainerInfo solve(File folder) {
    RuleSolver solver = new RuleSolver(folder, RuleSolver.defaultRuleSets());
    solver.solve();
    // Each test builds a single server, so the first container found is it.
    return solver.getContainerInfo().get(0);
  }

  private List<ChangedFile> enable(ContainerInfo info, List<Domain> domains) throws Exception {
    return updater.processEnableJRebel(info, domains, ModifierFactory.getInstance().make(info), agent, ProgressMonitor.NONE);
  }

  private void apply(List<ChangedFile> changes) {
    // Backups are taken before the changes are written, so undo can restore the files as they
    // were.
    updater.removeBackups(changes);
    updater.addBackups(changes);
    updater.applyChanges(changes);
  }

  private boolean enabled(Domain d) throws Exception {
    // isJRebelEnabled takes the model's Domain; an entry that is not a real domain is checked at
    // the server root.
    return ModifierFactory.getInstance().make(d.getInfo()).isJRebelEnabled(
        com.talnolio.serversetup.updater.model.Domain.of(d.getInfo(), d.isRealDomain() ? d.getLocation() : d.getInfo().getRoot()), agent);
  }

  @Test
  public void tomcatGetsAStartScriptThatUndoDeletes() throws Exception {
    ContainerInfo info = solve(ServerFolders.tomcat(tmp.newFolder("tomcat"), "7.0.109"));
    List<Domain> domains = updater.getDomains(info);
    assertEquals(1, domains.size());
    // Tomcat yields one entry that is not a real domain.
    assertFalse(domains.get(0).isRealDomain());

    List<ChangedFile> changes = enable(info, domains);
    File script = new File(info.getRoot(), "bin/startup-jrebel.sh");
    assertEquals(script, changes.get(0).getDestinationFile());
    assertTrue(changes.get(0).getText().contains("JAVA_OPTS=\"" + agentArg + " $JAVA_OPTS\""));
    // processEnableJRebel only plans the changes; nothing is written until they are applied.
    assertFalse(script.exists());

    apply(changes);
    // Applying the change must also make the script executable.
    assertTrue(script.canExecute());
    assertTrue(enabled(domains.get(0)));
    List<ChangedFile> backups = updater.getBackupsFor(changes);
    // A newly created file still gets a backup entry; undo uses it to delete the file.
    assertEquals(1, backups.size());

    updater.undoChanges(backups);
    assertFalse(script.exists());
    // Undo also drops the backups it used.
    assertTrue(updater.getBackupsFor(changes).isEmpty());
  }

  @Test
  public void windowsScriptUsesTheContextOsForNameAndQuoting() throws Exception {
    ContainerInfo info = solve(ServerFolders.tomcat(tmp.newFolder("tomcat"), "6.0.53"));
    ServerDSLContext ctx = RuleSolver.createContext(info.getRoot());
    // The operating system is set on the context, so the .bat name and Windows quoting are used
    // whatever system runs the test.
    ctx.setOperatingSystem(OperatingSystem.WINDOWS);
    AbstractModifier modifier = ModifierFactory.getInstance().make(info);
    ChangedFile script = modifier.setJRebelEnabled(ctx, com.talnolio.serversetup.updater.model.Domain.noDomain(info), agent, true, new Properties(), ProgressMonitor.NONE).get(0);
    assertEquals(new File(info.getRoot(), "bin/startup-jrebel.bat"), script.getDestinationFile());
    // The whole argument is quoted inside set "...", since the agent path has a space.
    assertTrue(script.getText().contains("set \"JAVA_OPTS=\"" + agentArg + "\" %JAVA_OPTS%\""));
  }

  @Test
  public void glassFishDomainXmlIsEditedAndRestored() throws Exception {
    ContainerInfo info = solve(ServerFolders.glassfish(tmp.newFolder("glassfish4"), "4", "1").getParentFile());
    List<Domain> domains = updater.getDomains(info);
    assertEquals(1, domains.size());
    File domainXml = new File(domains.get(0).getLocation(), "config/domain.xml");
    String original = FileUtils.readFileToString(domainXml, "UTF-8");

    List<ChangedFile> changes = enable(info, domains);
    String text = changes.get(0).getText();
    // The domain.xml holds two java-config blocks; the agent argument goes into one, and the other
    // is left as it was.
    assertTrue(text.contains("<jvm-options>-Xmx512m</jvm-options><jvm-options>" + agentArg + "</jvm-options></java-config>"));
    assertTrue(text.contains("<jvm-options>-Xmx256m</jvm-options></java-config>"));

    apply(changes);
    // The written file is exactly the planned text.
    assertEquals(text, FileUtils.readFileToString(domainXml, "UTF-8"));
    assertTrue(enabled(domains.get(0)));
    // enabling again replaces the agent argument rather than adding a second one
    assertEquals(text, enable(info, domains).get(0).getText());

    updater.undoChanges(updater.getBackupsFor(changes));
    // Undo restores the file to its original content.
    assertEquals(original, FileUtils.readFileToString(domainXml, "UTF-8"));
    assertFalse(enabled(domains.get(0)));
  }

  @Test
  public void webSphereServerXmlGetsTheBootstrapJarAndClassSharingSwitchOnAnIbmJvm() throws Exception {
    File root = tmp.newFolder("AppServer");
    ServerFolders.write(root, "properties/version/WAS.product", "<?xml version=\"1.0\"?><!DOCTYPE product PUBLIC \"productId\" \"product.dtd\">"
        + "<product name=\"WebSphere Application Server\"><id>BASE</id><version>8.5.5.0</version></product>");
    File serverXml = ServerFolders.write(root, "profiles/AppSrv01/config/cells/c1/nodes/n1/servers/server1/server.xml",
        "<process:Server xmlns:process=\"p\"><processDefinitions><jvmEntries genericJvmArguments=\"-Xmx1g\"/></processDefinitions></process:Server>");
    ContainerInfo info = solve(root);
    List<Domain> domains = updater.getDomains(info);
    // The domain is the server folder that holds server.xml.
    assertEquals(serverXml.getParentFile(), domains.get(0).getLocation());

    // the JVM the user selected reaches the modifier: an IBM JVM starts from its bootstrap jar and
    // gets class sharing turned off
    File ibmHome = tmp.newFolder("ibm-java");
    // This script prints an IBM J9 version to stderr, as java -version does, so the JVM reads as
    // IBM.
    ServerFolders.write(ibmHome, "bin/java", "#!/bin/sh\necho 'java version \"1.8.0_391\"' >&2\necho 'IBM J9 VM (build 2.9)' >&2\n").setExecutable(true);
    domains.get(0).selectedJavaHome = new JavaHomeJVM(ibmHome, tmp.getRoot());
    List<ChangedFile> changes = enable(info, domains);
    // The bootstrap jar depends on the selected JVM, so it is asked for with that JVM.
    File bootstrap = agent.getBootstrapJarFile(domains.get(0).selectedJavaHome, ProgressMonitor.NONE);
    // The message argument shows the generated text when the check fails.
    assertTrue(changes.get(0).getText(), changes.get(0).getText().contains("genericJvmArguments=\"-Xmx1g -javaagent:" + bootstrap.getAbsolutePath() + " -Xshareclasses:none\""));

    apply(changes);
    assertTrue(enabled(domains.get(0)));
    updater.undoChanges(updater.getBackupsFor(changes));
    // Undo restores the original JVM arguments.
    assertTrue(FileUtils.readFileToString(serverXml, "UTF-8").contains("genericJvmArguments=\"-Xmx1g\""));
    assertFalse(enabled(domains.get(0)));
  }
}
