package org.zeroturnaround.common.server.tomcat;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.server.EnvScript;
import org.zeroturnaround.jrebel.client.common.EnvironmentUtil;

/**
 * The Java home Tomcat's catalina script starts with: JAVA_HOME, else JRE_HOME, after the
 * environment and bin/setenv have been read.
 */
public class CatalinaJavaHomeResolver {

  private final File root;
  private final File tmpDir;
  private final Map<String, String> env;

  public CatalinaJavaHomeResolver(File root, File tmpDir, Map<String, String> env) {
    this.root = root;
    this.tmpDir = tmpDir;
    this.env = env;
  }

  public Maybe<String> getJavaHome() {
    String ext = EnvironmentUtil.isWindows() ? ".bat" : ".sh";
    // CATALINA_BASE is set to the root as well, so setenv sees one folder for both. JAVA_HOME wins
    // over JRE_HOME when both are set.
    return new EnvScript().set("CATALINA_HOME", root.getAbsolutePath()).set("CATALINA_BASE", root.getAbsolutePath())
        .read(tmpDir, env, Arrays.asList(new File(root, "bin/setenv" + ext)), "JAVA_HOME", "JRE_HOME");
  }
}
