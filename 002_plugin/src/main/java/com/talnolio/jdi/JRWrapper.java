package com.talnolio.jdi;

import com.talnolio.jdi.util.Configuration;
import com.talnolio.jdi.util.log.Logger;

/**
 * Wraps the JDK's VirtualMachineManager for the IDE's debugger. It hands back the same manager:
 * no reload-aware debugging; it logs the IDE it serves.
 */
public class JRWrapper {

  public static Object wrapVirtualMachineManager(Object vmm) {
    Configuration configuration = Configuration.getInstance();
    // If the IDE has not set a configuration, nothing is logged, but the manager is still
    // returned.
    if (configuration != null) {
      Logger log = configuration.getLoggerFactory().getLogger("JRWrapper");
      if (log.isEnabled()) {
        log.log("Debugger of " + configuration.ideIdentification() + ": " + vmm);
      }
    }
    return vmm;
  }
}
