// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.application;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.JavaCommandLine;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.compiler.CompilerPaths;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;

/**
 * The "Application" run configuration: a main class of a module, run on the project SDK with the
 * module's output folder as class path, in the project folder.
 */
public class ApplicationConfiguration implements RunConfiguration, ModuleRunProfile {

  private static final ConfigurationType TYPE = new ConfigurationType() {
    public String getId() {
      return "Application";
    }
  };

  private final Module module;
  public String MAIN_CLASS_NAME;

  public ApplicationConfiguration(Module module, String mainClass) {
    this.module = module;
    this.MAIN_CLASS_NAME = mainClass;
  }

  public String getName() {
    return MAIN_CLASS_NAME;
  }

  public Project getProject() {
    return module.getProject();
  }

  public ConfigurationType getType() {
    return TYPE;
  }

  /** A state whose parameters are made once, so that runners and patchers change the same ones. */
  public RunProfileState getState(Executor executor, ExecutionEnvironment env) {
    final JavaParameters parameters = new JavaParameters();
    parameters.setJdk(ProjectRootManager.getInstance(getProject()).getProjectSdk());
    // Only the module's production output goes on the class path here, while IntelliJ also adds
    // dependencies and libraries.
    parameters.getClassPath().add(CompilerPaths.getModuleOutputPath(module, false));
    parameters.setMainClass(MAIN_CLASS_NAME);
    parameters.setWorkingDirectory(getProject().getBaseDir().getPath());
    return new JavaCommandLine() {
      public JavaParameters getJavaParameters() {
        return parameters;
      }
    };
  }
}
