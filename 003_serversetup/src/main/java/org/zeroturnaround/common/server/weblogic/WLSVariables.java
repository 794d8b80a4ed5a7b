package org.zeroturnaround.common.server.weblogic;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.server.EnvScript;
import org.zeroturnaround.jrebel.client.common.EnvironmentUtil;

/**
 * The variables a WebLogic domain's start scripts get from its bin/setDomainEnv script.
 */
public class WLSVariables {

  private final Maybe<File> wlHome;
  private final File domain;
  private final File tmpDir;

  public WLSVariables(Maybe<File> wlHome, File domain, File tmpDir) {
    this.wlHome = wlHome;
    this.domain = domain;
    this.tmpDir = tmpDir;
  }

  public Maybe<String> getJavaHome() {
    return read(new EnvScript());
  }

  /**
   * The Java home for a JVM vendor (setDomainEnv picks it by JAVA_VENDOR, e.g. Oracle or Sun).
   */
  public Maybe<String> getJavaHome(String vendor) {
    return read(new EnvScript().set("JAVA_VENDOR", vendor));
  }

  private Maybe<String> read(EnvScript script) {
    script.set("DOMAIN_HOME", domain.getAbsolutePath());
    // WL_HOME is preset only when known; otherwise it is left to setDomainEnv or the inherited
    // environment.
    if (wlHome.isDefined()) {
      script.set("WL_HOME", wlHome.get().getAbsolutePath());
    }
    String ext = EnvironmentUtil.isWindows() ? ".cmd" : ".sh";
    // An empty map adds nothing, so the probe sees this process's environment unchanged.
    return script.read(tmpDir, Collections.<String, String>emptyMap(), Arrays.asList(new File(domain, "bin/setDomainEnv" + ext)), "JAVA_HOME");
  }
}
