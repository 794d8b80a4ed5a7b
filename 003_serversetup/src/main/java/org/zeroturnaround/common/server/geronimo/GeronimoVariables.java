package org.zeroturnaround.common.server.geronimo;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.server.EnvScript;
import org.zeroturnaround.jrebel.client.common.EnvironmentUtil;

/**
 * The Java home Geronimo's start script uses: JAVA_HOME, else JRE_HOME, after bin/setenv.
 */
public class GeronimoVariables {

  private final File root;
  private final File tmpDir;
  private final Map<String, String> env;

  public GeronimoVariables(File root, File tmpDir, Map<String, String> env) {
    this.root = root;
    this.tmpDir = tmpDir;
    this.env = env;
  }

  public Maybe<String> getJavaHome() {
    String ext = EnvironmentUtil.isWindows() ? ".bat" : ".sh";
    // GERONIMO_HOME is preset for setenv to use. JAVA_HOME wins over JRE_HOME when both are set
    // and not empty.
    return new EnvScript().set("GERONIMO_HOME", root.getAbsolutePath())
        .read(tmpDir, env, Arrays.asList(new File(root, "bin/setenv" + ext)), "JAVA_HOME", "JRE_HOME");
  }
}
