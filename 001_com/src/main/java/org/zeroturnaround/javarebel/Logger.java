package org.zeroturnaround.javarebel;

import java.io.File;

/**
 * The agent's logger. Messages may hold {} placeholders that the arguments fill in order; a
 * trailing Throwable argument is written with its stack trace. The *Echo methods also print the
 * message on the console.
 */
public interface Logger {

  void log(String msg);

  void echo(String msg);

  void infoEcho(String msg);

  void warnEcho(String msg);

  void errorEcho(String msg);

  void errorEcho(Throwable t);

  void trace(String msg, Object... args);

  void debug(String msg, Object... args);

  void info(String msg, Object... args);

  void warn(String msg, Object... args);

  void error(String msg, Object... args);

  void error(Throwable t);

  boolean isEnabled();

  boolean isTraceEnabled();

  boolean isInfoEnabled();

  StopWatch createStopWatch(String operation);

  Logger prefix(String prefix);

  Logger productPrefix(String prefix);

  File getActiveLogFile();

}
