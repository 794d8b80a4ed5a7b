package org.zeroturnaround.javarebel;

import com.talnolio.javarebel.conf.LoggingProperties;
import com.talnolio.javarebel.conf.PropertyManager;
import com.talnolio.javarebel.conf.RebelConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Gives the agent's loggers. They write to the agent's log file when logging is on (rebel.log=true,
 * or a level such as "trace"; rebel.log.file names the file, by default jrebel.log under
 * rebel.metadata.path or ~/.jrebel) and to the console with rebel.log.stdout=true. These keys are
 * read where the agent reads its settings: -D, then jrebel.properties. The *Echo
 * methods print to the console whatever the setting.
 */
public class LoggerFactory {

  private static final String ECHO_PREFIX = "JRebel: ";

  private static final int TRACE = 0, DEBUG = 1, INFO = 2, WARN = 3, ERROR = 4, OFF = 5;

  private static Logger root;

  private static volatile Integer level;

  private static boolean configuring, early;

  public static synchronized Logger getInstance() {
    if (root == null) {
      root = new AgentLogger(null);
    }
    return root;
  }

  /**
   * The agent's configuration, loaded in its own order (RebelConfiguration first), may itself log
   * while it loads, before PropertyManager has its resolver: meanwhile -D alone answers.
   */
  private static synchronized String setting(String key) {
    if (!configuring) {
      configuring = true;
      try {
        RebelConfiguration.initialize();
        return PropertyManager.getProperty(key);
      }
      catch (NullPointerException resolverNotYetSet) {
        // PropertyManager's class is being initialised by this thread
      }
      finally {
        configuring = false;
      }
    }
    early = true;
    return System.getProperty(key);
  }

  /**
   * Read once the configuration is loaded; a level read while it loads isn't kept. Once known, it
   * is read without the lock, as every log call asks for it.
   */
  private static int level() {
    Integer known = level;
    if (known != null) {
      return known;
    }
    synchronized (LoggerFactory.class) {
      if (level == null) {
        early = false;
        int read = readLevel();
        if (early) {
          return read;
        }
        level = read;
      }
      return level;
    }
  }

  public static Logger getLogger(String name) {
    return getInstance().prefix(name);
  }

  public static Logger getLogger(Class<?> cls) {
    return getLogger(cls.getSimpleName());
  }

  private static int readLevel() {
    String value = setting(LoggingProperties.REBEL_LOG);
    if (value == null || "false".equalsIgnoreCase(value)) {
      return OFF;
    }
    if ("true".equalsIgnoreCase(setting(LoggingProperties.REBEL_LOG_TRACE)) || "trace".equalsIgnoreCase(value)) {
      return TRACE;
    }
    if ("info".equalsIgnoreCase(value)) {
      return INFO;
    }
    if ("warn".equalsIgnoreCase(value)) {
      return WARN;
    }
    if ("error".equalsIgnoreCase(value)) {
      return ERROR;
    }
    return DEBUG;
  }

  static File logFile() {
    String path = setting(LoggingProperties.REBEL_LOGFILE_PATH);
    if (path != null) {
      return new File(path);
    }
    String home = System.getProperty("rebel.metadata.path");
    File dir = home != null ? new File(home) : new File(System.getProperty("user.home"), ".jrebel");
    return new File(dir, "jrebel.log");
  }

  private static class AgentLogger implements Logger {

    private static PrintStream out;

    private final String prefix;

    AgentLogger(String prefix) {
      this.prefix = prefix;
    }

    private static synchronized PrintStream out() {
      if (out == null) {
        File file = logFile();
        try {
          file.getAbsoluteFile().getParentFile().mkdirs();
          out = new PrintStream(new FileOutputStream(file, true), true, "UTF-8");
        }
        catch (IOException e) {
          out = System.err;
        }
      }
      return out;
    }

    private void write(int msgLevel, String tag, String msg, Object[] args) {
      int level = level();
      boolean toFile = msgLevel >= level && level != OFF;
      boolean toConsole = msgLevel >= level && "true".equalsIgnoreCase(setting(LoggingProperties.REBEL_LOG_STDOUT));
      if (!toFile && !toConsole) {
        return;
      }
      String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + tag
          + (prefix == null ? "" : " [" + prefix + "]") + " " + format(msg, args);
      if (toFile) {
        out().println(line);
      }
      if (toConsole && out() != System.out) {
        System.out.println(line);
      }
    }

    static String format(String msg, Object[] args) {
      StringBuilder sb = new StringBuilder();
      int from = 0;
      int used = 0;
      if (msg != null) {
        int at;
        while (used < args.length && (at = msg.indexOf("{}", from)) != -1) {
          sb.append(msg, from, at).append(args[used++]);
          from = at + 2;
        }
        sb.append(msg.substring(from));
      }
      if (args.length > used && args[args.length - 1] instanceof Throwable) {
        StringWriter trace = new StringWriter();
        ((Throwable) args[args.length - 1]).printStackTrace(new PrintWriter(trace));
        sb.append(sb.length() > 0 ? System.getProperty("line.separator") : "").append(trace);
      }
      return sb.toString();
    }

    private static void console(String msg) {
      System.out.println(ECHO_PREFIX + msg);
    }

    public void log(String msg) {
      write(DEBUG, "DEBUG", msg, new Object[0]);
    }

    public void echo(String msg) {
      console(msg);
      write(INFO, "INFO", msg, new Object[0]);
    }

    public void infoEcho(String msg) {
      echo(msg);
    }

    public void warnEcho(String msg) {
      console(msg);
      write(WARN, "WARN", msg, new Object[0]);
    }

    public void errorEcho(String msg) {
      System.err.println(ECHO_PREFIX + msg);
      write(ERROR, "ERROR", msg, new Object[0]);
    }

    public void errorEcho(Throwable t) {
      t.printStackTrace();
      error(t);
    }

    public void trace(String msg, Object... args) {
      write(TRACE, "TRACE", msg, args);
    }

    public void debug(String msg, Object... args) {
      write(DEBUG, "DEBUG", msg, args);
    }

    public void info(String msg, Object... args) {
      write(INFO, "INFO", msg, args);
    }

    public void warn(String msg, Object... args) {
      write(WARN, "WARN", msg, args);
    }

    public void error(String msg, Object... args) {
      write(ERROR, "ERROR", msg, args);
    }

    public void error(Throwable t) {
      write(ERROR, "ERROR", null, new Object[] { t });
    }

    public boolean isEnabled() {
      return level() < OFF;
    }

    public boolean isTraceEnabled() {
      return level() <= TRACE;
    }

    public boolean isInfoEnabled() {
      return level() <= INFO;
    }

    public StopWatch createStopWatch(final String operation) {
      if (!isEnabled()) {
        return null;
      }
      final long start = System.currentTimeMillis();
      return new StopWatch() {
        public void stop() {
          debug("{} took {} ms", operation, System.currentTimeMillis() - start);
        }
      };
    }

    public Logger prefix(String name) {
      return new AgentLogger(name);
    }

    public Logger productPrefix(String name) {
      return prefix(name);
    }

    public File getActiveLogFile() {
      return out() == System.err ? null : logFile();
    }
  }
}
