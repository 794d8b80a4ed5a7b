package com.talnolio.javarebel.idea.plugin.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.execution.application.ApplicationConfiguration;
import com.intellij.execution.configurations.JavaCommandLine;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.util.net.HttpConfigurable;
import com.talnolio.javarebel.idea.plugin.PluginHost;
import com.talnolio.javarebel.idea.plugin.notifications.NotificationServer;
import com.talnolio.javarebel.idea.plugin.runner.args.DetectJVM;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettings;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;
import com.talnolio.javarebel.idea.plugin.settings.LicenseCheck;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

/**
 * Run with the agent: a main class of a project folder, run on the machine's JDK. The command line
 * gets the agent and the -D options from the settings; without a licence nothing starts.
 */
public class JRebelRunnerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File agentJar;
  private ProjectImpl project;
  private NotificationServer notifications;
  private ApplicationConfiguration configuration;
  private final JRebelExecutor executor = new JRebelExecutor();

  @Before
  public void openProject() throws Exception {
    PluginHost.start();
    // An empty jar whose manifest names a Premain-Class. The tests only build a command line or
    // get refused, so the class itself need not exist.
    agentJar = new File(tmp.newFolder("agent"), "jrebel.jar");
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().putValue("Premain-Class", "Agent");
    new JarOutputStream(new FileOutputStream(agentJar), manifest).close();
    JRebelSettings settings = JRebelSettingsComponent.getInstance().getState();
    // Not embedded, so javaRebelPath is the jar that -javaagent points to.
    settings.embedded = false;
    settings.javaRebelPath = agentJar.getAbsolutePath();
    DetectJVM.initJVMCache();
    project = new ProjectImpl(tmp.newFolder("shop"));
    notifications = new NotificationServer(project);
    project.registerComponent(NotificationServer.class, notifications);
    notifications.initComponent();
    notifications.projectOpened();
    // Waits up to 5 s for the notification port, which the command line carries in
    // rebel.notification.url.
    for (int i = 0; i < 100 && notifications.getPort() == 0; i++) {
      Thread.sleep(50);
    }
    // First module of the project folder. shop.Main need not exist because nothing is launched.
    configuration = new ApplicationConfiguration(ModuleManager.getInstance(project).getModules()[0], "shop.Main");
  }

  @After
  public void closeProject() {
    notifications.projectClosed();
  }

  @Test
  public void commandLineStartsTheMachinesJdkWithTheAgent() throws Exception {
    // the IDE's proxy, passed on for a licence server
    JRebelConfiguration.getDefault().passProxySettings().setValue(true);
    JRebelConfiguration.getDefault().licenseServerUrl().setValue("http://127.0.0.1:8765/team");
    HttpConfigurable.getInstance().USE_HTTP_PROXY = true;
    HttpConfigurable.getInstance().PROXY_HOST = "proxy.local";
    // One proxy port serves both the http and the https properties.
    HttpConfigurable.getInstance().PROXY_PORT = 3128;
    ExecutionEnvironment env = new ExecutionEnvironment(executor, configuration, project);
    JavaParameters parameters = ((JavaCommandLine) configuration.getState(executor, env)).getJavaParameters();
    // patch changes the parameters in place, and toCommandLine then gives the complete command.
    new JRebelRunner().patch(parameters, null, configuration, true);
    List<String> cmd = parameters.toCommandLine();
    // The first element is the java binary of the JVM running the test.
    assertEquals(new File(System.getProperty("java.home"), "bin/java").getAbsolutePath(), cmd.get(0));
    assertTrue(cmd.toString(), cmd.contains("-javaagent:" + agentJar.getAbsolutePath()));
    assertTrue(cmd.toString(), cmd.contains("-Drebel.env.ide=intellij"));
    // This URL names localhost, while the agent-side test posts to 127.0.0.1.
    assertTrue(cmd.toString(), notifications.getPort() > 0 && cmd.contains("-Drebel.notification.url=http://localhost:" + notifications.getPort()));
    assertTrue(cmd.toString(), cmd.contains("-Dhttp.proxyHost=proxy.local") && cmd.contains("-Dhttps.proxyPort=3128"));
    // The main class stays last, after all the agent options.
    assertEquals("shop.Main", cmd.get(cmd.size() - 1));
  }

  @Test
  public void refusesToStartWithoutALicence() throws Exception {
    ((ApplicationImpl) ApplicationManager.getApplication()).registerComponent(LicenseCheck.class, new LicenseCheck());
    final boolean[] started = new boolean[1];
    boolean popup = false;
    JRebelRunner runner = new JRebelRunner();
    // canRun is still true, so the refusal comes from execute, not from runner selection.
    assertTrue(runner.canRun(JRebelExecutor.EXECUTOR_ID, configuration));
    try {
      runner.execute(new ExecutionEnvironment(executor, configuration, project), new ProgramRunner.Callback() {
        public void processStarted(RunContentDescriptor descriptor) {
          // Set only if a process starts, so it must stay false.
          started[0] = true;
        }
      });
    } catch (HeadlessException e) {
      // the licence popup, which a test without a display can't show
      popup = true;
    }
    assertTrue(popup);
    assertFalse(started[0]);
  }
}
