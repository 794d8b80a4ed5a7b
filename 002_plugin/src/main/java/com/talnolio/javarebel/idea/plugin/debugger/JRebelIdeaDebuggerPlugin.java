/*
 * Configures the debugger library when the IDE starts this component, then replaces the JDK's
 * debugger connection manager with a wrapped one. The anonymous configuration resumes the debugger
 * thread and pumps events, logs through the plugin's factory, identifies the IDE build and plugin
 * version, and sends JDI exceptions to a file in the user's home directory. Dispose undoes neither
 * step.
 */
package com.talnolio.javarebel.idea.plugin.debugger;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.extensions.PluginId;
import com.talnolio.jdi.JRWrapper;
import com.talnolio.jdi.util.Configuration;
import com.talnolio.jdi.util.log.LoggerFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.zeroturnaround.jrebel.client.common.JRebelCommon;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

public class JRebelIdeaDebuggerPlugin implements ApplicationComponent {

  private static final String JDI_EXCEPTIONS_FILE = "intellij.jdi.exception.log";

  @Override
    public void initComponent() {
      Configuration.setInstance(new com.talnolio.jdi.util.Configuration() {
        public boolean mustResumeDebuggerThread() { return true; }

      public LoggerFactory getLoggerFactory() {
        IntellijLoggerFactory lf = new IntellijLoggerFactory();

        // Logging is enabled only when the custom property is exactly "true"; any other value or a
        // missing one leaves the factory's default.
        String on = JRebelConfiguration.getDefault().getCustomProperty("rebel.idea_debugger_logging");
        if (on != null && on.equals("true")) {
          lf.setEnabled(true);
        }
        return lf;
      }

        public String ideIdentification() {
          // Looks up the plugin registered as "JRebelPlugin" so its version can follow the IDE's
          // name and build number.
          IdeaPluginDescriptor jrebelPlugin = PluginManager.getPlugin(PluginId.getId("JRebelPlugin"));
          return ApplicationInfo.getInstance().getVersionName() + " " + ApplicationInfo.getInstance().getBuild().asString() + " JRebel plugin: " + jrebelPlugin.getVersion();
        };

        @Override public File getFileToLogJDIExceptions() {
          return new File(JRebelCommon.getUserHomeDir(), JDI_EXCEPTIONS_FILE);
        }

        public boolean pumpEvents() { return true; };

      });



    // Replace the JDK's VirtualMachineManager singleton with a wrapped one
    try {
      // Calling the static virtualMachineManager method makes the JDK create its singleton; that
      // object is wrapped and written back into the private static field, which is why
      // setAccessible is needed.
      Class c = Class.forName("com.sun.tools.jdi.VirtualMachineManagerImpl");
      Method m = c.getDeclaredMethod("virtualMachineManager");
      Object vmm = m.invoke(null);
      Field f = c.getDeclaredField("vmm");
      f.setAccessible(true);
      f.set(null, JRWrapper.wrapVirtualMachineManager(vmm));
    }
    catch (Exception e) {
      // Any reflection failure leaves the JDK manager unwrapped and only prints the stack trace.
      e.printStackTrace();
    }
    }

  @Override
  public void disposeComponent() {
  }

  @NonNls
  @NotNull
  @Override
  public String getComponentName() {
    return "JRebelIdeaDebuggerPlugin";
  }
}
