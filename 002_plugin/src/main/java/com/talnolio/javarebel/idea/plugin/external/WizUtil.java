/*
 * Static helpers shared by the wizard steps: picking a Java runtime for a domain, building the
 * agent from the configured jar, turning a JVM into a path, and asking the server setup layer
 * whether the agent is enabled and which backups would restore a domain. Backups come from running
 * the enabling process for one domain and mapping the files it reports to their backups. Any
 * failure while finding backups is logged only at debug level and gives an empty list.
 */
package com.talnolio.javarebel.idea.plugin.external;

import com.intellij.openapi.project.Project;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntellij;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.runner.args.OuterProgressMonitor;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;
import com.talnolio.serversetup.ide.Domain;
import com.talnolio.serversetup.ide.SimpleUpdater;
import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.exceptions.ServerSetupDSLException;
import com.talnolio.serversetup.updater.modifiers.AbstractModifier;
import com.talnolio.serversetup.updater.modifiers.ChangedFile;
import com.talnolio.serversetup.updater.modifiers.ModifierFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.zeroturnaround.common.jvm.JavaHomeJVM;
import org.zeroturnaround.common.jvm.JavaVM;

public class WizUtil {
  private static Log log = LoggerManager.getInstance().getLogger("Intellij UI");

  /**
   * Precedence is user choice, then detection, then fallback; a domain with no choice but a
   * detected home gets the detected one.
   */
  public static JavaVM getJava(Domain domain, JavaVM fallback) {
    JavaVM vm = domain.selectedJavaHome;
    if (vm != null) {
      return vm;
    }
    vm = domain.getDetectedJavaHome();
    if (vm != null) {
      return vm;
    }
    return fallback;
  }

  /**
   * The fallback is the JVM running the IDE, built again on each call.
   */
  public static JavaVM getJava(Domain domain) {
    return getJava(domain, getSystemJava());
  }

  /**
   * The agent the wizard sets up: the jar the plug-in's settings name (the embedded one unless the
   * user gave another).
   */
  public static JRebelIntellij getJRebel() {
    return new JRebelIntellij(new File(JRebelSettingsComponent.getInstance().getRebelPath()));
  }

  public static JavaVM getSystemJava() {
    return new JavaHomeJVM(System.getProperty("java.home"), new File(System.getProperty("java.io.tmpdir")));
  }

  /**
   * A null JVM gives "". A JavaHomeJVM gives its home directory, canonical if possible and
   * absolute if that lookup fails. Any other JVM gives the path to its java executable.
   */
  public static String getPathBasedOnImpl(JavaVM java) {
    if (java == null) {
      return "";
    }
    if (java instanceof JavaHomeJVM) {
      try {
        return (((JavaHomeJVM) java).getJavaHome().getCanonicalPath());
      } catch (IOException e) {
        log.error(e);
        return ((JavaHomeJVM) java).getJavaHome().getAbsolutePath();
      }
    } else {
      return java.pathToJavaExe();
    }
  }

  /**
   * Collects the backups of every domain of the server; a domain whose lookup fails adds nothing.
   */
  public static List<ChangedFile> getBackups(ContainerInfo info, Project project) {
    SimpleUpdater updater = new SimpleUpdater();
    List<ChangedFile> files = new LinkedList<ChangedFile>();
    for (Domain domain : updater.getDomains(info)) {
      files.addAll(getBackups(domain, project));
    }
    return files;
  }

  public static List<ChangedFile> getBackups(Domain domain, Project project) {
    SimpleUpdater updater = new SimpleUpdater();
    List<Domain> domains = new LinkedList<Domain>();
    domains.add(domain);
    AbstractModifier mod = ModifierFactory.getInstance().make(domain.getInfo());
    try {
      // The enabling process runs for just this domain, with a progress monitor tied to the
      // project, and its changed files are then mapped to their backups.
      List<ChangedFile> changed = updater.processEnableJRebel(domain.getInfo(), domains, mod, getJRebel(), new OuterProgressMonitor(project));
      changed = updater.getBackupsFor(changed);
      return changed;
    } catch (Exception e) {
      if (log.isDebugEnabled()) {
        log.debug(e);
      }
    }
    // Callers such as the disable form's backup check read this empty list as "no backups".
    return Collections.emptyList();
  }

  /**
   * True at the first enabled domain; a server with no domains gives false.
   */
  public static boolean isJRebelEnabled(ContainerInfo info) throws ServerSetupDSLException {
    SimpleUpdater updater = new SimpleUpdater();
    for (Domain domain : updater.getDomains(info)) {
      if (isJRebelEnabled(domain)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isJRebelEnabled(Domain domain) throws ServerSetupDSLException {
    AbstractModifier mod = ModifierFactory.getInstance().make(domain.getInfo());
    try {
      com.talnolio.serversetup.updater.model.Domain dom = transform(domain);
      // An IOException during the check becomes false, while a ServerSetupDSLException is passed
      // to the caller.
      return mod.isJRebelEnabled(dom, getJRebel());
    } catch (IOException e) {
      log.debug(e);
      return false;
    }
  }

  public static com.talnolio.serversetup.updater.model.Domain transform(Domain domain) {
    // A real domain uses its own location; otherwise the server root is used as the location.
    return com.talnolio.serversetup.updater.model.Domain.of(domain.getInfo(), domain.isRealDomain() ? domain.getLocation() : domain.getInfo().getRoot());
  }
}
