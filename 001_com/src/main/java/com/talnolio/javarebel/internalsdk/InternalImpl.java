package com.talnolio.javarebel.internalsdk;

import com.talnolio.javarebel.conf.ConfigProperties;
import com.talnolio.javarebel.conf.LoggingProperties;
import com.talnolio.javarebel.conf.PropertyManager;
import com.talnolio.javarebel.conf.RebelConfiguration;

import java.util.Map;

import org.zeroturnaround.javarebel.ClassBytecodeProcessor;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * The internal SDK that InternalFactory loads by name. Licensing and the toolbar are the parts of
 * the agent core in this build; the other subsystems are not, so their handles are null.
 * Settings are read when asked, never at construction (licensing configuration builds this class).
 */
public class InternalImpl implements Internal {

  /**
   * Redeploy statistics are always zero. turnaroundTime and the two settings are read on every
   * call, so later property changes are seen.
   */
  private final LicenseIntegration licenseIntegration = new LicenseIntegration() {

    private final Logger reportLog = LoggerFactory.getLogger("Reporting");

    // The class reloading core is not part of this build, so no redeploy is ever recorded.
    public long getFirstSavedRedeploy() {
      return 0;
    }

    public long getTotalRedeployCount() {
      return 0;
    }

    public long getRedeployCountThisHeartbeatInterval() {
      return 0;
    }

    public int turnaroundTime() {
      return RebelConfiguration.turnaroundTime();
    }

    public void writeHeartbeat() {
      // Only logs the time to the Reporting logger; nothing is sent anywhere.
      reportLog.info("Heartbeat reported at {}", new java.util.Date());
    }

    public void logReporting(String message) {
      reportLog.info(message);
    }

    public boolean useNativeProxy() {
      return PropertyManager.getBoolean(ConfigProperties.PROPERTY_REBEL_HTTP_NATIVE_PROXY);
    }

    public boolean isShowDisabledPlugins() {
      return PropertyManager.getBoolean(LoggingProperties.REBEL_LOG_SHOW_PLUGINS);
    }
  };

  /**
   * Every toolbar hook is a no-op, including registering or recording a throwable and adding
   * boot-time instrumenters.
   */
  private final ToolbarIntegration toolbarIntegration = new ToolbarIntegration() {

    public void doInitialize() {
    }

    public void register(Throwable throwable) {
    }

    public void record(Throwable ctx) {
    }

    public void addBoottimeInstrumenters(Map<Class<?>, ClassBytecodeProcessor> processorMap) {
    }
  };

  /**
   * This getter and the other subsystem getters except licensing and toolbar return null, so
   * callers must check.
   */
  public LiveAppIntegration getLiveApp() {
    return null;
  }

  public LiveSourceIntegration getLiveSource() {
    return null;
  }

  public LiveReloadIntegration getLiveReload() {
    return null;
  }

  public ServletSourceIntegration getServletSource() {
    return null;
  }

  public LoggerIntegration getLogger() {
    return null;
  }

  public RuntimeIntegration getRuntime() {
    return null;
  }

  public LicenseIntegration getLicenseIntegration() {
    return licenseIntegration;
  }

  public ToolbarIntegration getToolbarIntegration() {
    return toolbarIntegration;
  }

  public PluginIntegration getPluginIntegration() {
    return null;
  }

  public ClassBytecodeProcessorIntegration getClassBytecodeProcessorIntegration() {
    return null;
  }
}
