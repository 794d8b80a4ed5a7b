/*
 * Runtime helpers for launching with the rebel agent. patch merges the agent's VM arguments into a
 * launch's VM parameter list, along with a notification URL for the project's NotificationServer,
 * an IDE marker and proxy arguments. getJRebel locates the agent jar and copies it to a temp
 * directory when its path has a space. For WebSphere configurations, checkConfig always raises a
 * warning with a quick fix. fixBeforeExec writes -Xshareclasses:none into the server.xml found
 * from the model's profile, cell, node and server names. validateLicense and attachConsoleFilter
 * handle the activation dialog and the reload-failure balloon.
 */
package com.talnolio.javarebel.idea.plugin.runner;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.ExecutorRegistry;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.configurations.RuntimeConfigurationWarning;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.j2ee.webSphere.configuration.WebSphereVersion;
import com.intellij.j2ee.webSphere.configuration.WebSphereVersionUtil;
import com.intellij.j2ee.webSphere.runDebug.configuration.WebSphereModel;
import com.intellij.javaee.appServerIntegrations.ApplicationServer;
import com.intellij.javaee.run.configuration.CommonModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.WindowManager;
import com.talnolio.javarebel.idea.plugin.JRebelIcons;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntellij;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.NotificationServer;
import com.talnolio.javarebel.idea.plugin.notifications.RunnerBlockPanel;
import com.talnolio.javarebel.idea.plugin.runner.args.OuterProgressMonitor;
import com.talnolio.javarebel.idea.plugin.runner.args.ParametersListArgStore;
import com.talnolio.javarebel.idea.plugin.settings.ALicenseCheckResult;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;
import com.talnolio.javarebel.idea.plugin.settings.LicenseCheck;
import com.talnolio.javarebel.idea.plugin.settings.LicenseServerUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.jdom.JDOMException;
import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.ArgFormatter;
import org.zeroturnaround.common.args.store.WebSphereXmlArgStore;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.jrebel.client.args.RebelArgs;

public class JRebelRunUtils {

  private static Log log = LoggerManager.getInstance().getLogger("Execution");

  /**
   * Returns quietly when the configuration has no project, and any failure while building or
   * applying the changes is only logged, so the launch goes on without them.
   */
  public static void patch(JavaParameters javaParameters, RunProfile profile, JavaVM jvm, JRebelIntellij jRebel)
      throws ExecutionException {
    RunConfiguration rc = (RunConfiguration)profile;
    Project project = rc.getProject();
    if (project == null) {
      return;
    }

    ParametersList parameters = javaParameters.getVMParametersList();
    // Changes applied to this store target the VM parameter list of javaParameters.
    ParametersListArgStore argStore = new ParametersListArgStore(parameters, ArgFormatter.ID);

    try {
      ArgChanges changes = jRebel.getJVMArgAdditions(jvm, new OuterProgressMonitor(project));

      // prevent server (WAS) from sharing classes
      if (isWebSphere(rc) && isWasAtLeast61(rc)) {
        WebSphereModel was = getWebSphereModel(rc);
        // An empty but non-null PROFILE_PATH is the liberty case and keeps class sharing; a null
        // or non-empty path gets SHARECLASSES_NONE.
        boolean liberty = was.PROFILE_PATH != null && was.PROFILE_PATH.length() == 0;
        if (!liberty) {
          changes.add(RebelArgs.SHARECLASSES_NONE);
        }
      }

      NotificationServer nt = project.getComponent(NotificationServer.class);

      if (nt != null) {
        int port = nt.getPort();
        if (port != 0) { changes.add(RebelArgs.notificationUrl("http://localhost:" + port)); }
      }

      changes.add(RebelArgs.rebelEnvIde("intellij"));
      // All collected changes go through the store in one call, while the proxy arguments after it
      // are appended directly to the list, outside the store.
      argStore.apply(changes);
      
      parameters.addAll(LicenseServerUtils.proxyArgs());
    } catch (Exception e) {
      log.error(e);
    }
  }

  /**
   * Each call builds a new JRebelIntellij, so each call with a spaced settings path makes a fresh
   * copy of the jar.
   */
  public static JRebelIntellij getJRebel() {
    return new JRebelIntellij(new File(fixJRebelPath()));
  }

  /**
   * The settings path is returned unchanged when it has no space; otherwise the path of a copy is
   * returned, or the original spaced path if creating the directory or copying throws, after
   * printing the stack trace.
   */
  private static String fixJRebelPath() {
    String rebelPath = JRebelSettingsComponent.getInstance().getRebelPath();
    if (!rebelPath.contains(" ")) {
      return rebelPath;
    }

    //if original path contains spaces we copy rebel.jar to the temp dir,
    //or to a default temp location if the temp dir path contains spaces too
    String tmpDirPath = System.getProperty("java.io.tmpdir");
    if (tmpDirPath.contains(" ")) {
      String os = System.getProperty("os.name");
      // os.name is matched as a lower-cased substring, so any name containing "windows" selects
      // C:\Temp.
      tmpDirPath = os.toLowerCase().contains("windows") ? "C:\\Temp" : "/tmp";
    }

    try {
      //use custom temp directory
      File tmpDir = new File(tmpDirPath);

      // The result of mkdirs is not checked; if the directory still does not exist,
      // createTempDirectory throws and the original path is returned.
      if (!tmpDir.exists()) {
        tmpDir.mkdirs();
      }

      // The copy keeps the source file name and goes into a new directory with a random name,
      // created with owner-only permissions where the file system supports them; both are
      // deleted when the IDE exits.
      File copyDir = Files.createTempDirectory(tmpDir.toPath(), "jrebel").toFile();
      copyDir.deleteOnExit();
      String copy = copyFile(rebelPath, copyDir.getAbsolutePath());
      // deleteOnExit removes files in reverse order of registration, so this file goes before its
      // directory, which is then empty when its turn comes.
      new File(copy).deleteOnExit();
      return copy;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return rebelPath;
  }

  /**
   * Copies the file into directory to under the source file's name, overwriting any file already
   * there, and returns the copy's absolute path. Each failed precondition throws an IOException
   * naming the path. Data moves in 4096-byte chunks, so a 10000-byte jar takes reads of 4096, 4096
   * and 1808 bytes before read returns -1.
   */
  private static String copyFile(String from, String to) throws Exception {
    File fromFile = new File(from);
    File toFile = new File(to, fromFile.getName());

    if (!fromFile.exists())
      throw new IOException("File not found: " + from);
    if (!fromFile.isFile())
      throw new IOException("Can't copy directories: " + from);
    if (!fromFile.canRead())
      throw new IOException("Can't read file: " + from);
    if (!(new File(to).canWrite()))
      throw new IOException("Can't write to: " + to);

    FileInputStream fis = new FileInputStream(fromFile);
    FileOutputStream fos = new FileOutputStream(toFile);

    byte[] buffer = new byte[4096];
    int bytesRead;
    while ((bytesRead = fis.read(buffer)) != -1) {
      fos.write(buffer, 0, bytesRead);
    }

    fis.close();
    fos.close();

    return toFile.getAbsolutePath();
  }

  public static boolean isRebelConfigured() {
    String rebelPath = JRebelSettingsComponent.getInstance().getRebelPath();
    // A null, blank or nonexistent path counts as not configured; trimming applies only to the
    // blank test, not to the existence check.
    if (rebelPath != null && !"".equals(rebelPath.trim()) && new File(rebelPath).exists()) {
      return true;
    }
    return false;
  }

  public static void checkConfig(RunConfiguration rc) throws RuntimeConfigurationException {
    // The jar check runs first, so a missing jar raises its error before any WebSphere warning is
    // considered.
    checkConfig();
    if (isWebSphere(rc) && isWasAtLeast61(rc)) {
      checkWas(rc);
    }
  }

  private static void checkConfig() throws RuntimeConfigurationException {
    if (!isRebelConfigured()) {
      String javaRebelPath = JRebelSettingsComponent.getInstance().getRebelPath();
      throw new RuntimeConfigurationException("JRebel was not found from \"" + javaRebelPath + "\"");
    }
  }

  public static Executor getExecutor(String id) {
    return ExecutorRegistry.getInstance().getExecutorById(id);
  }

  public static void attachConsoleFilter(final Project project, RunContentDescriptor rd, final String toolWindowId) {
    if (rd == null) {
      return;
    }
    ExecutionConsole ec = rd.getExecutionConsole();
    if (ec instanceof ConsoleView) {
      ((ConsoleView)ec).addMessageFilter(new Filter() {
        // The filter returns null for every line, so it adds no links. Each trimmed line ending in
        // "could not be reloaded!" raises its own error balloon on the given tool window.
        public Result applyFilter(String line, int entireLength) {
          if (line != null) {
            line = line.trim();
            if (line.endsWith("could not be reloaded!")) {
              ToolWindowManager.getInstance(project).notifyByBalloon(toolWindowId,
                                                                     MessageType.ERROR,
                                                                     "JRebel: some classes could not be reloaded!");
            }

          }

          return null;
        }
      });
    }
  }

  public static void fixBeforeExec(RunProfile profile) {
    try {
      RunConfiguration rc = (RunConfiguration)profile;
      // isWebSphere is tested before isWasAtLeast61 and getWebSphereModel, which cast to
      // CommonModel; any error, including a profile that is not a RunConfiguration, is swallowed
      // so the launch proceeds unchanged.
      if (isWebSphere(rc)) {
        WebSphereModel webSphereModel = getWebSphereModel(rc);
        if (isWasAtLeast61(rc)) {
          fixWasSharedClasses(webSphereModel);
        }
      }
    } catch (Exception ignore) {
    }
  }

  /**
   * Always throws. Every qualifying configuration gets the warning, and it carries a quick fix
   * that writes the flag into server.xml only when that file is writable; errors from the quick
   * fix are logged.
   */
  private static void checkWas(RunConfiguration rc) throws RuntimeConfigurationException {
    final WebSphereModel webSphereModel = getWebSphereModel(rc);
    File file = getWasServerXml(webSphereModel);
    RuntimeConfigurationException warning = new RuntimeConfigurationWarning("Server jvm arguments must contain -Xshareclasses:none");
    if (file.canWrite()) {
      warning.setQuickFix(new Runnable() {
        public void run() {
          try {
            fixWasSharedClasses(webSphereModel);
          } catch (Exception ignore) {
            log.error(ignore);
          }
        }
      });

    }
    throw warning;
  }

  /**
   * Returns what isProbablyValid returns, with onInvalid showing the activation dialog. Its
   * position uses the IDE frame's size: a frame 1200 wide and a dialog 400 wide give x = 400. The
   * JDialog is modeless, so setVisible returns at once and the close listener is attached right
   * after.
   */
  public static boolean validateLicense(final Project project) {
    ALicenseCheckResult resultHandler = new ALicenseCheckResult() {
      public void onValid() {

      }

      public void onInvalid() {
        final RunnerBlockPanel p = new RunnerBlockPanel();
        JFrame frame = new JFrame();
        frame.setIconImage(JRebelIcons.getImage("/icons/zt.png"));

        final JDialog dialog = new JDialog(frame, "Activate JRebel");
        dialog.add(p);
        dialog.pack();
        int x =
            WindowManager.getInstance().getIdeFrame(project).getComponent().getWidth() / 2 - dialog.getWidth() / 2;
        int y =
            WindowManager.getInstance().getIdeFrame(project).getComponent().getHeight() / 2 - dialog.getHeight() / 2;

        dialog.setLocation(x, y);
        dialog.setVisible(true);
        p.addCloseActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            dialog.dispose();
          }
        });
      }
    };

    return LicenseCheck.getInstance().isProbablyValid(resultHandler);
  }

  /**
   * Parse and I/O errors from reading or writing server.xml propagate to the caller, which logs or
   * swallows them.
   */
  private static void fixWasSharedClasses(WebSphereModel webSphereModel) throws JDOMException, IOException {
    WebSphereXmlArgStore argStore = new WebSphereXmlArgStore(getWasServerXml(webSphereModel));
    argStore.apply(ArgChanges.addOne(RebelArgs.SHARECLASSES_NONE));
  }

  /**
   * Builds PROFILE_PATH/config/cells/CELL_NAME/nodes/NODE_NAME/servers/SERVER_NAME/server.xml;
   * profile /opt/p, cell c1, node n1 and server s1 give
   * /opt/p/config/cells/c1/nodes/n1/servers/s1/server.xml.
   */
  private static File getWasServerXml(WebSphereModel webSphereModel) {
    File f = new File(webSphereModel.PROFILE_PATH, "config/cells");
    f = new File(f, webSphereModel.CELL_NAME);
    f = new File(f, "nodes");
    f = new File(f, webSphereModel.NODE_NAME);
    f = new File(f, "servers");
    f = new File(f, webSphereModel.SERVER_NAME);
    return new File(f, "server.xml");
  }

  public static boolean isWebSphere(RunConfiguration rc) {
    // Matching on the type id string means other configurations never reach the WebSphere casts.
    return testConfigType(rc, "WebSphereRunConfigurationType");
  }

  /**
   * Returns true when there is no application server, when the version is not recognised (null),
   * when the version reports isUseIbmAlgorithm, or when creating the version throws. Only a
   * recognised version reporting false gives false.
   */
  private static boolean isWasAtLeast61(RunConfiguration rc) {
    CommonModel cm = (CommonModel)rc;
    ApplicationServer applicationServer = cm.getApplicationServer();
    if (applicationServer == null) {
      return true;
    }

    try {
      WebSphereVersion version = WebSphereVersionUtil.createVersion(applicationServer);
      return version == null || version.isUseIbmAlgorithm(); // unrecognized, check anyway
    } catch (Exception e) {
      log.error(e);
      return true; // assume yes!
    }

  }

  private static boolean testConfigType(RunConfiguration rc, String typeId) {
    return typeId.equals(rc.getType().getId());
  }

  /**
   * Needs a CommonModel whose server model is a WebSphereModel, and every caller reaches it only
   * after isWebSphere has matched.
   */
  private static WebSphereModel getWebSphereModel(RunConfiguration rc) {
    return (WebSphereModel)((CommonModel)rc).getServerModel();
  }


  public static final String WIN_TMP = "C:\\Temp";
  public static final String UNIX_TMP = "/tmp";
}
