/*
 * Chooses the Java runtime that a run configuration will launch with. getJVM tries sources in a
 * fixed order: the parameters or project SDK for non-server configurations and for server types
 * that use it, then server-specific lookups that read the server's own scripts, environment or
 * config files, and finally JAVA_HOME or a bare java executable. Every lookup that resolves a home
 * path or an executable goes through the shared static JVMCache. That means initJVMCache has to
 * run before getJVM or the public getJava*JVM methods are used.
 */
package com.talnolio.javarebel.idea.plugin.runner.args;

import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.j2ee.webSphere.runDebug.configuration.WebSphereModel;
import com.intellij.javaee.oss.server.JavaeeServerModel;
import com.intellij.javaee.run.configuration.CommonModel;
import com.intellij.javaee.weblogic.runDebug.configuration.WeblogicModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.talnolio.javarebel.idea.plugin.runner.JRebelRunUtils;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.jvm.JVMCache;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.common.server.geronimo.GeronimoVariables;
import org.zeroturnaround.common.server.jboss.JBossVariables;
import org.zeroturnaround.common.server.weblogic.WLSVariables;
import org.zeroturnaround.common.server.websphere.WASVariables;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.common.EnvironmentUtil;

public class DetectJVM {

    /**
     * Null until initJVMCache runs; getJavaExeJVM and getJavaHomeJVM dereference it and throw
     * NullPointerException before then.
     */
    private static JVMCache jvmCache;

    public static void initJVMCache() {
        File tmpDir = JRebelRunUtils.getJRebel().getJRebelJarCopyDir();
        jvmCache = JVMCache.getInstance(tmpDir);
    }

    public static JavaVM getJVM(JavaParameters javaParameters, RunConfiguration rc, JRebel jRebel) {
        File tmpDir = jRebel.getJRebelJarCopyDir();

        //CommonModel exists only in "paid" Intellij versions
        boolean isServer = false;
        // Merely testing against CommonModel can throw NoClassDefFoundError where that class is
        // absent, so any Throwable leaves isServer false and the configuration is treated as a
        // plain one.
        try {
            isServer = rc instanceof CommonModel;
        } catch (Throwable e) {
            // no need to do anything
        }

        // For non-server configurations a found SDK wins outright; a null result falls through to
        // the type checks below and finally to the JAVA_HOME fallback.
        if (!isServer) {
            JavaVM jvm = getProjectJVM(javaParameters, rc.getProject());

            if (jvm != null) {
                return jvm;
            }
        }
        // These server configurations use the project JVM
        if (configTypeMatches(rc, "TomeeConfiguration")
                || configTypeMatches(rc, "#com.intellij.j2ee.web.tomcat.TomcatRunConfigurationFactory")
                || configTypeMatches(rc, "com.intellij.dmserver.run.DMServerRunConfigurationType:id")
                || configTypeMatches(rc, "JettyConfiguration")) {
            JavaVM jvm = getProjectJVM(javaParameters, rc.getProject());

            if (jvm != null) {
                return jvm;
            }
        }

        // Each server lookup returns null when its variables yield no Java home, which lets the
        // next check, and in the end getJavaHomeJVM, take over.
        if (configTypeMatches(rc, "JBossConfiguration")) {
            JavaVM jvm = getJBossJVM(javaParameters, rc, tmpDir);
            if (jvm != null) {
                return jvm;
            }
        }

        if (configTypeMatches(rc, "GeronimoConfiguration")) {
            JavaVM jvm = getGeronimoJVM(javaParameters, rc, tmpDir);
            if (jvm != null) {
                return jvm;
            }
        }

        if (isWeblogic(rc)) {
            JavaVM jvm = getWebLogicJVM(javaParameters, rc, tmpDir);
            if (jvm != null) {
                return jvm;
            }

        }

        if (isWebSphere(rc)) {
            JavaVM jvm = getWebSphereJVM(javaParameters, rc);
            if (jvm != null) {
                return jvm;
            }
        }

        return getJavaHomeJVM();
    }

    private static JavaVM getJavaHomeJVM() {
        String javaHome = System.getenv("JAVA_HOME");
        // An unset or empty JAVA_HOME, for example "", falls back to resolving the bare name
        // "java" through the cache.
        return (javaHome != null && javaHome.length() > 0) ? getJavaHomeJVM(javaHome) : getJavaExeJVM("java");
    }

    private static JavaVM getProjectJVM(JavaParameters javaParameters, Project project) {
        // The JDK set on the launch parameters takes priority. The project SDK is used only when
        // that is null, and null comes back when neither exists.
        Sdk jdk = (javaParameters != null) ? javaParameters.getJdk() : null;
        if (jdk == null) {
            jdk = ProjectRootManager.getInstance(project).getProjectSdk();
        }

        return (jdk != null) ? new SdkAdapter(jdk) : null;
    }

    private static JavaVM getGeronimoJVM(JavaParameters javaParameters, RunConfiguration rc, File tmpDir) {

        // Assumes the configuration is a CommonModel whose server model is a JavaeeServerModel;
        // the home directory read from it anchors the variable lookup.
        JavaeeServerModel server = (JavaeeServerModel) ((CommonModel) rc).getServerModel();
        File serverHome = new File(server.getHome());

        // The launch environment is used when present and an empty immutable map otherwise, so the
        // variable reader is never given null.
        Map<String, String> env = Collections.emptyMap();
        // Using Geronimo variables
        if (javaParameters != null) {
            Map<String, String> paramEnv = javaParameters.getEnv();
            if (paramEnv != null) {
                env = paramEnv;
            }
        }
        GeronimoVariables vars = new GeronimoVariables(serverHome, tmpDir, env);

        Maybe<String> javaHome = vars.getJavaHome();
        return javaHome.isDefined() ? getJavaHomeJVM(javaHome.get()) : null;
    }

    private static JavaVM getJBossJVM(JavaParameters javaParameters, RunConfiguration rc, File tmpDir) {

        JavaeeServerModel server = (JavaeeServerModel) ((CommonModel) rc).getServerModel();
        File serverHome = new File(server.getHome());

        Map<String, String> env = Collections.emptyMap();
        // Using JBoss variables
        if (javaParameters != null) {
            Map<String, String> paramEnv = javaParameters.getEnv();
            if (paramEnv != null) {
                env = paramEnv;
            }
        }

        // scriptName is "standalone" when bin/standalone.sh exists under the server home
        // (bin/standalone.bat on Windows) and "run" otherwise; JBossVariables receives it along
        // with the environment.
        String scriptName = "run";
        String ext = EnvironmentUtil.isWindows() ? ".bat" : ".sh";
        if ((new File(serverHome, "bin/standalone" + ext)).exists()) {
            scriptName = "standalone";
        }

        JBossVariables vars = new JBossVariables(serverHome, scriptName, tmpDir, env);

        Maybe<String> javaHome = vars.getJavaHome();
        return javaHome.isDefined() ? getJavaHomeJVM(javaHome.get()) : null;
    }

    private static JavaVM getWebSphereJVM(JavaParameters javaParameters, RunConfiguration rc) {

        WebSphereModel was = (WebSphereModel) ((CommonModel) rc).getServerModel();

        // For PROFILE_PATH /p, CELL_NAME c, NODE_NAME n and SERVER_NAME s, this builds
        // /p/config/cells/c/nodes/n/servers/s/server.xml, the file that the Java home is read
        // from.
        File serverXmlPath = new File(was.PROFILE_PATH + "/config/cells" + "/" + was.CELL_NAME + "/" + "nodes" + "/" + was.NODE_NAME + "/" + "servers" + "/" + was.SERVER_NAME + "/server.xml");

        WASVariables wasVars = WASVariables.fromServerXmlPath(serverXmlPath);
        Maybe<String> javaHome = wasVars.getJavaHome();
        return javaHome.isDefined() ? getJavaHomeJVM(javaHome.get()) : null;
    }

    private static JavaVM getWebLogicJVM(JavaParameters javaParameters, RunConfiguration rc, File tmpDir) {
        WeblogicModel weblogic = (WeblogicModel) ((CommonModel) rc).getServerModel();

        File domainHome = new File(FileUtil.toSystemDependentName(weblogic.DOMAIN_PATH));

        // Using WLS variables
        WLSVariables wlsVars = new WLSVariables(Maybe.<File> none(), domainHome, tmpDir);

        // Detecting the JVM vendor
        String vendor = null;
        // A JAVA_VENDOR entry in the launch environment, if there is one, selects the
        // vendor-specific Java home lookup; otherwise the reader's default lookup is used.
        if (javaParameters != null) {
            Map<String, String> env = javaParameters.getEnv();
            vendor = (env != null) ? env.get("JAVA_VENDOR") : null;
        }

        Maybe<String> javaHome = (vendor != null) ? wlsVars.getJavaHome(vendor) : wlsVars.getJavaHome();
        return javaHome.isDefined() ? getJavaHomeJVM(javaHome.get()) : null;
    }

    private static boolean isGlassfish(RunConfiguration rc) {
        return configTypeMatches(rc, "GlassfishConfiguration");
    }


    public static boolean isWebSphere(RunConfiguration rc) {
        return configTypeMatches(rc, "WebSphereRunConfigurationType");
    }

    public static boolean isWeblogic(RunConfiguration rc) {
        return configTypeMatches(rc, "WebLogic Instance");
    }

    private static boolean configTypeMatches(RunConfiguration rc, String typeId) {
        // The comparison is exact and case-sensitive against the configuration type id.
        return typeId.equals(rc.getType().getId());
    }


    public static JavaVM getJavaExeJVM(String pathToJava) {
        return jvmCache.getJavaExeJVM(pathToJava);
    }

    public static JavaVM getJavaHomeJVM(String javaHome) {
        return jvmCache.getJavaHomeJVM(javaHome);
    }
}
