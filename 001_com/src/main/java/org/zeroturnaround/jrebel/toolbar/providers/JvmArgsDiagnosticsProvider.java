package org.zeroturnaround.jrebel.toolbar.providers;

import java.lang.management.ManagementFactory;

import org.zeroturnaround.javarebel.DiagnosticsInfo;
import org.zeroturnaround.javarebel.DiagnosticsInfoProvider;

/**
 * The arguments the JVM was started with, one value each, under the id "JvmArgs".
 */
public class JvmArgsDiagnosticsProvider implements DiagnosticsInfoProvider {

  public static final String ID = "JvmArgs";

  public String getId() {
    return ID;
  }

  public DiagnosticsInfo getDiagnosticsInfo(String[] args) {
    DiagnosticsInfo result = new DiagnosticsInfo(ID);
    // These are the arguments given to the JVM itself, not to main. They are read afresh on each
    // call.
    for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
      result.addValue(arg);
    }
    return result;
  }

}
