// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.SdkVersionUtil;

import java.io.File;

/**
 * The project SDK is the JDK the host runs on; its version string is the "version" line of its
 * java -version.
 */
public class ProjectRootManager {

  private static final Sdk JDK = new Sdk() {
    private String version;

    public String getHomePath() {
      return System.getProperty("java.home");
    }

    public synchronized String getVersionString() {
      if (version == null) {
        version = SdkVersionUtil.readVersionFromProcessOutput(getHomePath(), new String[] {new File(getHomePath(), "bin/java").getPath(), "-version"}, "version");
      }
      return version;
    }
  };

  private static final ProjectRootManager INSTANCE = new ProjectRootManager();

  /**
   * IntelliJ keeps a manager per project; here every project shares one manager and JDK.
   */
  public static ProjectRootManager getInstance(Project project) {
    return INSTANCE;
  }

  public Sdk getProjectSdk() {
    return JDK;
  }
}
