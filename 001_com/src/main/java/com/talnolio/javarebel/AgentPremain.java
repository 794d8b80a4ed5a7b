package com.talnolio.javarebel;

import com.talnolio.javarebel.conf.PropertyManager;
import com.talnolio.javarebel.conf.RebelConfiguration;
import com.talnolio.javarebel.licensing.Licensing;

import java.lang.instrument.Instrumentation;
import java.net.URL;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.RequestIntegrationFactory;
import org.zeroturnaround.javarebel.RequestListener;
import org.zeroturnaround.jrebel.toolbar.ToolbarPlugin;

/**
 * The agent's start, java -javaagent:jrebel.jar: checks the licence (console banner; without a
 * valid licence the exit cause is written and, with rebel.exit_eval=true, the JVM stops), then
 * loads the plug-ins the agent carries: the remote-sync endpoint when rebel.remoting_plugin=true, and
 * the toolbar.
 */
public class AgentPremain {

  public static void premain(String args, Instrumentation inst) throws InterruptedException {
    // Configuration is set up before licensing and before the rebel.remoting_plugin check below,
    // which reads a property through PropertyManager.
    RebelConfiguration.initialize();
    Licensing.initializeLicensing();

    final ClassLoader cl = AgentPremain.class.getClassLoader();
    if (PropertyManager.getBoolean("rebel.remoting_plugin")) {
      // the remote-sync endpoint (005_requests, packed in the agent jar) answers on the request integration
      try {
        RequestIntegrationFactory.getInstance().addRequestListener((RequestListener)
            cl.loadClass("org.zeroturnaround.jrebel.remoting.endpoint.RemotingRequestListener").newInstance());
      }
      catch (Exception e) {
        LoggerFactory.getInstance().error(e);
      }
    }
    final ToolbarPlugin toolbar = new ToolbarPlugin();
    // checkDependencies decides from the class loader and this resource lookup whether the toolbar
    // loads at all; false skips the loading thread.
    if (toolbar.checkDependencies(cl, new ClassResourceSource() {
      public URL getClassResource(String className) {
        // started from a bootstrap jar, the agent is on the boot class path, which has no servlet API
        return cl == null ? null : cl.getResource(className.replace('.', '/') + ".class");
      }
    })) {
      // loaded on a daemon thread, so the threads it starts (usage analytics) are daemons too and
      // don't keep the JVM alive; joined, so it is registered before the application's first request
      Thread loading = new Thread(new Runnable() {
        public void run() {
          toolbar.preinit();
        }
      }, "JRebel toolbar");
      loading.setDaemon(true);
      loading.start();
      // premain waits here until preinit returns; an interrupt during the wait throws
      // InterruptedException out of premain.
      loading.join();
    }
  }

}
