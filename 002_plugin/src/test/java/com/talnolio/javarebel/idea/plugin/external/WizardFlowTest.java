package com.talnolio.javarebel.idea.plugin.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.talnolio.javarebel.idea.plugin.notifications.PersistentSettingsManager;
import com.talnolio.javarebel.idea.plugin.notifications.popup.RegularBalloonFactory;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;
import com.talnolio.serversetup.ide.Domain;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.common.jvm.JavaHomeJVM;

/**
 * The set-up wizard's steps on hand-made server folders, driven through their forms as the user
 * would, with the agent jar the plug-in's settings name.
 */
public class WizardFlowTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File agent;

  @Before
  public void startHost() throws IOException {
    // Only a manifest with a Premain-Class; the settings name this jar's path.
    agent = jar("agent/jrebel.jar", "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nPremain-Class: Agent\n");
    ApplicationImpl app = new ApplicationImpl();
    ApplicationManager.setApplication(app);
    JRebelSettingsComponent settings = new JRebelSettingsComponent();
    // The JAVA_OPTS assertion expects this path in the generated script.
    settings.getState().embedded = false;
    settings.getState().javaRebelPath = agent.getPath();
    app.registerComponent(JRebelSettingsComponent.class, settings);
    app.registerComponent(PersistentSettingsManager.class, new PersistentSettingsManager());
    new RegularBalloonFactory().initComponent();
  }

  @Test
  public void tomcatIsSetUpThroughTheWizardAndDisabledAgain() throws Exception {
    File root = tmp.newFolder("tomcat");
    write("tomcat/bin/catalina.sh", "#!/bin/sh\n");
    // The version asserted below is read from ServerInfo.properties in this jar.
    jar("tomcat/lib/catalina.jar", "org/apache/catalina/util/ServerInfo.properties", "server.info=Apache Tomcat/7.0.109\nserver.number=7.0.109.0\n");
    File script = new File(root, "bin/startup-jrebel.sh");

    WizardData data = new WizardData();
    // All steps share data, as in the wizard.
    ChooseServerStep server = new ChooseServerStep(null, data);
    ChooseDomainStep domains = new ChooseDomainStep(null, data);
    ConfirmStep confirm = new ConfirmStep(null, data);
    new DisableJRebelStep(null, data);
    // Setting the path fills data with the server info, its version and its domains.
    find(server.getComponent(), TextFieldWithBrowseButton.class).get(0).setText(root.getPath());
    assertTrue(server.isComplete());
    assertEquals("7.0.109", data.getInfo().getVersion().versionAsString());
    assertEquals(1, data.getDomains().size());
    // "2" follows while the agent is not enabled; the second run expects "4".
    assertEquals("2", server.getNextStepId());
    assertTrue(domains.isComplete());

    // Builds the confirm page from data. It names the script before anything is written.
    confirm._init();
    assertTrue(confirm.isComplete());
    // The page is expected to show the script's canonical path.
    assertTrue(labels(confirm.getComponent()).contains(script.getCanonicalPath()));
    assertFalse(script.exists());
    // The script is written only on commit.
    Commit.finish(confirm);
    // The agent's absolute path goes in front of the existing JAVA_OPTS.
    assertTrue(FileUtils.readFileToString(script, StandardCharsets.UTF_8).contains("JAVA_OPTS=\"-javaagent:" + agent.getAbsolutePath() + " $JAVA_OPTS\""));

    // The next run finds the agent enabled, goes to the Disable step, and that removes the script.
    WizardData again = new WizardData();
    server = new ChooseServerStep(null, again);
    DisableJRebelStep disable = new DisableJRebelStep(null, again);
    find(server.getComponent(), TextFieldWithBrowseButton.class).get(0).setText(root.getPath());
    assertTrue(server.isComplete());
    assertEquals("4", server.getNextStepId());
    assertFalse(disable.isComplete());
    // An array, so the anonymous listener can set it.
    final boolean[] changed = {false};
    disable.addStepListener(new AbstractWizardStepEx.Listener() {
      public void stateChanged() {
        changed[0] = true;
      }

      public void doNextAction() {
      }
    });
    // If no button reads "Disable", nothing is clicked and the asserts below fail.
    for (AbstractButton button : find(disable.getComponent(), AbstractButton.class)) {
      if ("Disable".equals(button.getText())) {
        button.doClick();
      }
    }
    assertFalse(script.exists());
    assertFalse(WizUtil.isJRebelEnabled(again.getInfo()));
    // The click must both notify the listener and complete the step.
    assertTrue(changed[0] && disable.isComplete());
  }

  @Test
  public void sharedJreReachesEveryDomain() throws Exception {
    // The version comes from branding. Each domain needs a domain.xml with a java-config.
    write("gf/glassfish/config/branding/glassfish-version.properties", "product_name=GlassFish Server Open Source Edition\nmajor_version=4\nminor_version=1\n");
    for (String domain : new String[] {"domain1", "domain2"}) {
      write("gf/glassfish/domains/" + domain + "/config/domain.xml", "<domain><configs><config name=\"server-config\"><java-config></java-config></config></configs></domain>");
    }
    // An empty bin/java is enough; jdk is the folder that holds bin.
    File jdk = write("jdk/bin/java", "").getParentFile().getParentFile();

    WizardData data = new WizardData();
    ChooseServerStep server = new ChooseServerStep(null, data);
    ChooseDomainStep domains = new ChooseDomainStep(null, data);
    find(server.getComponent(), TextFieldWithBrowseButton.class).get(0).setText(new File(tmp.getRoot(), "gf").getPath());
    assertEquals(2, data.getDomains().size());
    // One JDK set on the domain step applies to every enabled domain.
    find(domains.getComponent(), TextFieldWithBrowseButton.class).get(0).setText(jdk.getPath());
    assertTrue(domains.isComplete());
    for (Domain domain : data.getEnabledDomains()) {
      assertEquals(jdk, ((JavaHomeJVM) data.getJava(domain)).getJavaHome());
    }
  }

  /** Reaches the step's commit with the wizard's Finish, as the wizard does. */
  abstract static class Commit extends AbstractWizardStepEx {
    Commit() {
      super(null);
    }

    static void finish(AbstractWizardStepEx step) throws CommitStepException {
      step.commit(CommitType.Finish);
    }
  }

  private File write(String path, String text) throws IOException {
    File f = new File(tmp.getRoot(), path);
    // Parent folders are created as needed.
    FileUtils.writeStringToFile(f, text, StandardCharsets.UTF_8);
    return f;
  }

  private File jar(String path, String entry, String text) throws IOException {
    File f = new File(tmp.getRoot(), path);
    // ZipOutputStream creates no folders, so the parents are made first.
    f.getParentFile().mkdirs();
    // Closing writes the zip's central directory; without it the jar is unreadable.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
      zip.putNextEntry(new ZipEntry(entry));
      zip.write(text.getBytes(StandardCharsets.UTF_8));
    }
    return f;
  }

  /**
   * Depth-first, and the root itself is included when it matches.
   */
  private static <T> List<T> find(Component root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    if (type.isInstance(root)) {
      found.add(type.cast(root));
    }
    if (root instanceof Container) {
      for (Component child : ((Container) root).getComponents()) {
        found.addAll(find(child, type));
      }
    }
    return found;
  }

  /**
   * Label texts as set, markup included.
   */
  private static List<String> labels(JComponent root) {
    List<String> texts = new ArrayList<String>();
    for (JLabel label : find(root, JLabel.class)) {
      texts.add(label.getText());
    }
    return texts;
  }
}
