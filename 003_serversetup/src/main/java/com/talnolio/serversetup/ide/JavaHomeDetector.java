/*
 * Finds the Java installation a server domain runs with and stores it on the domain as a Maybe of
 * JavaVM. getJavaHomeFor picks a strategy by container type. Each strategy reads a home path from
 * server scripts, configuration or the JAVA_HOME variable. Every path becomes a JavaVM through one
 * static JVMCache shared by all instances. An empty result means nothing was found, and Domain
 * then falls back to getFallbackJVM.
 */
package com.talnolio.serversetup.ide;

import com.talnolio.serversetup.updater.model.Domain;

import java.io.File;
import java.util.Collections;

import org.zeroturnaround.common.Function1;
import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.jvm.JVMCache;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.common.server.jboss.JBossVariables;
import org.zeroturnaround.common.server.tomcat.CatalinaJavaHomeResolver;
import org.zeroturnaround.common.server.weblogic.WLSVariables;
import org.zeroturnaround.common.server.websphere.WASVariables;
import org.zeroturnaround.jrebel.client.common.EnvironmentUtil;

public class JavaHomeDetector {

  /**
   * Created once per class load with the system temp directory; all lookups here, the fallback
   * included, go through this cache.
   */
  private static final JVMCache cache = JVMCache.getInstance(getTempDir());

  private static final Function1<String, JavaVM> StringToJavaHome = new Function1<String, JavaVM>() {
    @Override
    public JavaVM apply(String javaHome) {
      return cache.getJavaHomeJVM(javaHome);
    }
  };

  /**
   * Overwrites any earlier detected value and leaves selectedJavaHome on the domain untouched.
   */
  public void detectJavaHome(Domain domain) {
    domain.detectedJavaHome = getJavaHomeFor(domain);
  }

  /**
   * Asks the cache for the JVM behind the bare command name java rather than for a home directory.
   */
  public JavaVM getFallbackJVM() {
    return cache.getJavaExeJVM("java");
  }

  private Maybe<JavaVM> getJavaHomeFor(Domain domain) {
    // GLASSFISH, JETTY and any other type use only the JAVA_HOME environment variable, which gives
    // none when it is unset.
    switch (domain.containerInfo.getType()) {
      case TOMCAT:
        return detectTomcatJavaHome(domain);
      case WAS:
        return detectWASJavaHome(domain);
      case WEBLOGIC:
        return detectWebLogicJavaHome(domain);
      case JBOSS:
        return detectJBossJavaHome(domain);
      case GLASSFISH:
      case JETTY:
      default:
        return detectEnvJavaHome(domain);
    }
  }

  private Maybe<JavaVM> detectEnvJavaHome(Domain domain) {
    return Maybe.nullable(System.getenv("JAVA_HOME")).map(StringToJavaHome);
  }

  private Maybe<JavaVM> detectTomcatJavaHome(Domain domain) {
    CatalinaJavaHomeResolver resolver = new CatalinaJavaHomeResolver(domain.containerInfo.getRoot(), getTempDir(), Collections.<String, String>emptyMap());
    return resolver.getJavaHome().map(StringToJavaHome);
  }

  private Maybe<JavaVM> detectJBossJavaHome(Domain domain) {
    String scriptName = "run";
    String ext = EnvironmentUtil.isWindows() ? ".bat" : ".sh";
    // A standalone launch script in bin selects the standalone script name; the extension is .bat
    // on Windows and .sh elsewhere. Without that script, run is kept.
    if (new File(domain.containerInfo.getRoot(), "bin/standalone" + ext).exists()) {
      scriptName = "standalone";
    }
    JBossVariables jboss = new JBossVariables(domain.containerInfo.getRoot(), scriptName, getTempDir(), Collections.<String, String>emptyMap());
    return jboss.getJavaHome().map(StringToJavaHome);
  }

  private Maybe<JavaVM> detectWASJavaHome(Domain domain) {
    WASVariables was = WASVariables.fromServerXmlPath(new File(domain.location, "server.xml"));
    Maybe<String> javaHomeOpt = was.getJavaHome();
    // Unlike the other strategies this never yields none: without a configured home it uses the
    // java folder under the container root, so root /opt/srv gives /opt/srv/java.
    String javaHome = javaHomeOpt.getOrElse(new File(domain.containerInfo.getRoot(), "java").getAbsolutePath());
    return Maybe.some(cache.getJavaHomeJVM(javaHome));
  }

  private Maybe<JavaVM> detectWebLogicJavaHome(Domain domain) {
    WLSVariables wlsVars = new WLSVariables(Maybe.<File>none(), domain.location, getTempDir());
    return wlsVars.getJavaHome().map(new Function1<String, JavaVM>() {
      @Override
      public JavaVM apply(String javaHome) {
        return cache.getJavaHomeJVM(javaHome);
      }
    });
  }

  private static File getTempDir() {
    return new File(System.getProperty("java.io.tmpdir"));
  }
}
