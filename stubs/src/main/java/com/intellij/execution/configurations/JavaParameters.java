// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.configurations;

import com.intellij.openapi.projectRoots.Sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a Java process starts with: the JDK, VM parameters, class path, main class, program
 * parameters, working directory and extra environment.
 */
public class JavaParameters {

  private Sdk jdk;
  private final ParametersList vmParameters = new ParametersList();
  private final ParametersList programParameters = new ParametersList();
  private final List<String> classPath = new ArrayList<String>();
  private final Map<String, String> env = new HashMap<String, String>();
  private String mainClass;
  private String workingDirectory;

  public Sdk getJdk() {
    return jdk;
  }

  public void setJdk(Sdk jdk) {
    this.jdk = jdk;
  }

  public ParametersList getVMParametersList() {
    return vmParameters;
  }

  public ParametersList getProgramParametersList() {
    return programParameters;
  }

  public List<String> getClassPath() {
    return classPath;
  }

  public Map<String, String> getEnv() {
    return env;
  }

  public void setMainClass(String mainClass) {
    this.mainClass = mainClass;
  }

  public void setWorkingDirectory(String workingDirectory) {
    this.workingDirectory = workingDirectory;
  }

  /** The command line: JDK's bin/java, VM parameters, -classpath, main class, program parameters. */
  public List<String> toCommandLine() {
    List<String> cmd = new ArrayList<String>();
    // A missing JDK gives NullPointerException here, while IntelliJ throws ExecutionException
    // naming it.
    cmd.add(new File(jdk.getHomePath(), "bin/java").getAbsolutePath());
    cmd.addAll(vmParameters.getList());
    if (!classPath.isEmpty()) {
      cmd.add("-classpath");
      StringBuilder cp = new StringBuilder();
      for (String path : classPath) {
        cp.append(cp.length() == 0 ? "" : File.pathSeparator).append(path);
      }
      cmd.add(cp.toString());
    }
    cmd.add(mainClass);
    cmd.addAll(programParameters.getList());
    return cmd;
  }

  /** Starts the process in the working directory with the extra environment. */
  public Process start() throws java.io.IOException {
    // Errors join the output here, while IntelliJ keeps the two streams apart.
    ProcessBuilder builder = new ProcessBuilder(toCommandLine()).redirectErrorStream(true);
    if (workingDirectory != null) {
      builder.directory(new File(workingDirectory));
    }
    builder.environment().putAll(env);
    return builder.start();
  }
}
