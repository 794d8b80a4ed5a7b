/*
 * Presents an IDE SDK as a JavaVM. It answers executable-path and version questions from the SDK's
 * home path and version string, and it defers the detailed version to DetectJVM's cache.
 */
package com.talnolio.javarebel.idea.plugin.runner.args;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.SdkVersionUtil;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;

import org.zeroturnaround.common.jvm.JVMUtil;
import org.zeroturnaround.common.jvm.JavaVM;

public class SdkAdapter implements JavaVM {

    private final Sdk sdk;

    public SdkAdapter(Sdk sdk) {
        this.sdk = sdk;
    }

    public String pathToJavaExe() {
        return JVMUtil.findJavaExecutable(new File(FileUtil.toSystemDependentName(sdk.getHomePath()))).getAbsolutePath();
    }

    public boolean isIBM() {
        // Looks for "IBM" in the output of "java -version"
        String line = SdkVersionUtil.readVersionFromProcessOutput(sdk.getHomePath(), new String[] {pathToJavaExe(), "-version"}, "IBM");
        return line != null;
    }

    public boolean needsRebelBootstrap() {
        // True for any IBM runtime; otherwise true only when the version string starts with "1.4".
        return isIBM() || !isJava5OrLater();
    }

    public long lastModified() {
        return 0;
    }

    public String getJavaVersion() {
        return sdk.getVersionString();
    }

    public boolean isJava5OrLater() {
        String ver = getJavaVersion();
        // A null version counts as 5 or later; a string such as "1.5.0" makes isJava5OrLater true
        // and isJava6OrLater false.
        return ver == null || !ver.startsWith("1.4");
    }

    public boolean isJava6OrLater() {
        String ver = getJavaVersion();
        return ver == null || (!ver.startsWith("1.4") && !ver.startsWith("1.5"));
    }

    public String getDetailedVersion() {
        // Goes through DetectJVM's static cache, so initJVMCache must already have run.
        return DetectJVM.getJavaExeJVM(pathToJavaExe()).getDetailedVersion();
    }
}
