package com.talnolio.jdi.util;

import com.talnolio.jdi.util.log.LoggerFactory;

import java.io.File;

/**
 * What the IDE tells the JDI helper: how it handles the debugger thread and events, its name,
 * where the helper logs, and where JDI errors go.
 */
public abstract class Configuration {

  /**
   * There is one per process, set by the IDE and null until then. Reads and writes share the class
   * lock.
   */
  private static Configuration instance;

  public static synchronized void setInstance(Configuration configuration) {
    instance = configuration;
  }

  public static synchronized Configuration getInstance() {
    return instance;
  }

  public abstract boolean mustResumeDebuggerThread();

  public abstract LoggerFactory getLoggerFactory();

  public abstract String ideIdentification();

  public abstract boolean pumpEvents();

  /** The file JDI errors are written to; none by default. */
  public File getFileToLogJDIExceptions() {
    return null;
  }
}
