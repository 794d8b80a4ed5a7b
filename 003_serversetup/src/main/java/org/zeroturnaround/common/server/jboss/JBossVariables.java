package org.zeroturnaround.common.server.jboss;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.server.EnvScript;
import org.zeroturnaround.jrebel.client.common.EnvironmentUtil;

/**
 * The variables a JBoss start script (bin/run or bin/standalone) gets from its bin/SCRIPT.conf.
 */
public class JBossVariables {

  private final File root;
  private final String script;
  private final File tmpDir;
  private final Map<String, String> env;

  public JBossVariables(File root, String script, File tmpDir, Map<String, String> env) {
    this.root = root;
    this.script = script;
    this.tmpDir = tmpDir;
    this.env = env;
  }

  public Maybe<String> getJavaHome() {
    // For example, script "standalone" reads bin/standalone.conf, or bin/standalone.conf.bat on
    // Windows.
    String conf = "bin/" + script + (EnvironmentUtil.isWindows() ? ".conf.bat" : ".conf");
    // JBOSS_HOME and DIRNAME are preset so the conf script can refer to them.
    return new EnvScript().set("JBOSS_HOME", root.getAbsolutePath()).set("DIRNAME", new File(root, "bin").getAbsolutePath())
        .read(tmpDir, env, Arrays.asList(new File(root, conf)), "JAVA_HOME");
  }
}
