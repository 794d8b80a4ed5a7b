package com.talnolio.javarebel.idea.plugin.runner.args;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.execution.application.ApplicationConfiguration;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.talnolio.javarebel.idea.plugin.EmbeddedJRebelPath;
import com.talnolio.javarebel.idea.plugin.PluginHost;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.jrebel.client.JRebel;

/**
 * Checks the JVM that DetectJVM picks for a run configuration that names no JDK of its own.
 */
public class DetectJVMTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void runOnTheProjectSdkIsTheMachinesJava() throws Exception {
    // The host is started before the JVM cache is built and before the project is opened.
    PluginHost.start();
    DetectJVM.initJVMCache();
    ProjectImpl project = new ProjectImpl(tmp.newFolder("shop"));
    ApplicationConfiguration run = new ApplicationConfiguration(ModuleManager.getInstance(project).getModules()[0], "shop.Main");

    // With empty JavaParameters, the JVM found is expected to be the one running this test.
    JavaVM jvm = DetectJVM.getJVM(new JavaParameters(), run, new JRebel(new File(EmbeddedJRebelPath.getRebelPath())));

    String home = System.getProperty("java.home");
    // The path is java.home plus "bin/java" with no extension, so this only holds where the
    // launcher is named without ".exe".
    assertEquals(new File(home, "bin/java").getAbsolutePath(), jvm.pathToJavaExe());
    // The version is expected inside double quotes, e.g. "1.8.0_292" with its quotes. The value is
    // passed as the message so a failure shows it.
    assertTrue(jvm.getJavaVersion(), jvm.getJavaVersion().contains("\"" + System.getProperty("java.version") + "\""));
    assertTrue(jvm.getDetailedVersion(), jvm.getDetailedVersion().contains(System.getProperty("java.version")));
    assertTrue(jvm.isJava6OrLater());
  }
}
