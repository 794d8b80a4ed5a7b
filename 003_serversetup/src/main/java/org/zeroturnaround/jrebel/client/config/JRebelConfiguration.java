package org.zeroturnaround.jrebel.client.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zeroturnaround.common.options.IOption;
import org.zeroturnaround.common.options.IValueChangedListener;
import org.zeroturnaround.jrebel.client.common.JRebelCommon;
import org.zeroturnaround.jrebel.client.spi.JRebelClientAdapter;

/**
 * The agent's configuration as the user's jrebel.properties holds it: the same file the agent's
 * activation writes (rebel.license, rebel.license.url, rebel.preferred.license) and its start
 * reads. Options are read from the file as it was last loaded; save() writes the options set here
 * back into it and keeps the keys others wrote.
 */
public class JRebelConfiguration {

  /**
   * Created on first call to getDefault and kept for the life of the class; the class lock keeps
   * two callers from each making one.
   */
  private static JRebelConfiguration defaultConfiguration;

  private final File file;
  private final Properties values = new Properties();
  /**
   * Keys put since the last load or save. save writes only these, so keys another writer changed
   * in the file meanwhile are kept.
   */
  private final Set<String> changed = new HashSet<String>();

  private final Option<File> licenseFile = new Option<File>("rebel.license", null) {
    File parse(String text) {
      return new File(text);
    }
  };
  private final Option<String> licenseServerUrl = new Option<String>("rebel.license.url", null) {
    String parse(String text) {
      return text;
    }
  };
  private final Option<Integer> preferredLicense = new IntOption("rebel.preferred.license", 1);
  private final Option<Boolean> passProxySettings = new BooleanOption("rebel.license.pass_proxy", false);
  private final Option<Integer> offlineLeaseDuration = new IntOption("rebel.license.offline_lease_days", 7);
  private final Option<Boolean> usageReportingEnabled = new BooleanOption("rebel.usage_reporting", true);
  private final Option<Boolean> statisticsEnabled = new BooleanOption("rebel.stats", true);
  private final Option<Integer> avgRedeployTime = new IntOption("rebel.stats.time", 146);
  private final Option<Boolean> performanceLogging = new BooleanOption("rebel.log.perf", false);
  private final Option<Boolean> consoleLogging = new BooleanOption("rebel.log.stdout", false);
  private final Option<File> logFile = new Option<File>("rebel.log.file", null) {
    File parse(String text) {
      return new File(text);
    }
  };
  private final Option<LogLevel> logLevel = new Option<LogLevel>("rebel.log", LogLevel.OFF) {
    LogLevel parse(String text) {
      // Anything but "true" (any case) in rebel.log gives OFF, whatever rebel.log.trace says;
      // trace counts only when logging is on.
      if (!Boolean.parseBoolean(text)) {
        return LogLevel.OFF;
      }
      return Boolean.parseBoolean(get("rebel.log.trace")) ? LogLevel.TRACE : LogLevel.DEBUG;
    }

    // Both keys are always written together: TRACE gives true/true, DEBUG true/false, OFF
    // false/false, and null removes both.
    void store(LogLevel value) {
      put("rebel.log", value == null ? null : String.valueOf(value != LogLevel.OFF));
      put("rebel.log.trace", value == null ? null : String.valueOf(value == LogLevel.TRACE));
    }
  };

  public JRebelConfiguration(File file) {
    this.file = file;
    load();
  }

  public static synchronized JRebelConfiguration getDefault() {
    if (defaultConfiguration == null) {
      defaultConfiguration = new JRebelConfiguration(new File(JRebelCommon.getUserHomeDir(), "jrebel.properties"));
    }
    return defaultConfiguration;
  }

  /** The property's value in the file, or null when the file or the key is missing. */
  public String getCustomProperty(String key) {
    // Reads the file afresh rather than the loaded values, so it sees keys written since load; an
    // unreadable file gives null too.
    Properties properties = new Properties();
    try {
      read(properties);
    } catch (IOException e) {
      return null;
    }
    return properties.getProperty(key);
  }

  public IOption<File> licenseFile() {
    return licenseFile;
  }

  public IOption<String> licenseServerUrl() {
    return licenseServerUrl;
  }

  /** 0 a licence file, 1 a licence server, 2 a subscription code. */
  public IOption<Integer> preferredLicense() {
    return preferredLicense;
  }

  public IOption<Boolean> passProxySettings() {
    return passProxySettings;
  }

  public IOption<Integer> offlineLeaseDuration() {
    return offlineLeaseDuration;
  }

  public IOption<Boolean> usageReportingEnabled() {
    return usageReportingEnabled;
  }

  public IOption<Boolean> statisticsEnabled() {
    return statisticsEnabled;
  }

  /** Seconds a redeploy would take without the agent. */
  public IOption<Integer> avgRedeployTime() {
    return avgRedeployTime;
  }

  public IOption<Boolean> performanceLogging() {
    return performanceLogging;
  }

  public IOption<Boolean> consoleLogging() {
    return consoleLogging;
  }

  public IOption<LogLevel> logLevel() {
    return logLevel;
  }

  public IOption<File> logFile() {
    return logFile;
  }

  /** The folder of the agent's log: that of rebel.log.file, else the agent's folder. */
  public String getLogDir() {
    File log = logFile.getValue();
    // A bare file name has no parent folder, so the user home folder is used.
    return (log != null && log.getParentFile() != null ? log.getParentFile() : JRebelCommon.getUserHomeDir()).getAbsolutePath();
  }

  /**
   * Reads the file again, for the agent jar the client now uses (the agent keeps its settings in
   * the user's jrebel.properties whichever jar it is); options set here and not saved are dropped.
   */
  public synchronized void reinit(File jarFile) {
    // Both are cleared before loading. If changed were kept, a later save would overwrite the file
    // with the reloaded values or remove keys.
    values.clear();
    changed.clear();
    load();
  }

  /**
   * Writes the options set here into the file, over what it holds now; keys set by others stay.
   */
  public synchronized void save() {
    try {
      Properties properties = new Properties();
      // The file is read again just before writing so keys the agent wrote since load survive. A
      // changed key missing from values was set to null and is removed.
      read(properties);
      for (String key : changed) {
        if (values.containsKey(key)) {
          properties.setProperty(key, values.getProperty(key));
        } else {
          properties.remove(key);
        }
      }
      file.getParentFile().mkdirs();
      OutputStream out = new FileOutputStream(file);
      try {
        properties.store(out, null);
      } finally {
        out.close();
      }
      // Cleared only after a successful write, so a failed save writes the same keys next time.
      changed.clear();
    } catch (IOException e) {
      // With no adapter set, the failure is dropped.
      if (JRebelClientAdapter.instance != null) {
        JRebelClientAdapter.instance.error(e);
      }
    }
  }

  private synchronized void load() {
    try {
      // Merges into values; the constructor starts empty and reinit clears first, so no stale keys
      // mix in.
      read(values);
    } catch (IOException e) {
      // an unreadable file reads as empty
    }
  }

  private void read(Properties into) throws IOException {
    // A missing file reads as no keys, not as an error.
    if (file.isFile()) {
      InputStream in = new FileInputStream(file);
      try {
        into.load(in);
      } finally {
        in.close();
      }
    }
  }

  synchronized String get(String key) {
    return values.getProperty(key);
  }

  synchronized void put(String key, String value) {
    if (value == null) {
      values.remove(key);
    } else {
      values.setProperty(key, value);
    }
    // Marked even for a null value, so save removes the key from the file.
    changed.add(key);
  }

  /**
   * Saves through the host, which may do so later, when an adapter is set; otherwise saves at once
   * on the calling thread.
   */
  private void saveSoon() {
    if (JRebelClientAdapter.instance != null) {
      JRebelClientAdapter.instance.asyncSaveConfiguration(this);
    } else {
      save();
    }
  }

  /**
   * One key of the file. getValue gives the value set, or the option's default when the key is not
   * set (null for options without one).
   */
  private abstract class Option<T> implements IOption<T> {
    private final String key;
    private final T defaultValue;
    /**
     * Copy-on-write lets a listener add or remove listeners inside valueChanged while the loop is
     * running.
     */
    private final List<IValueChangedListener<T>> listeners = new CopyOnWriteArrayList<IValueChangedListener<T>>();

    Option(String key, T defaultValue) {
      this.key = key;
      this.defaultValue = defaultValue;
    }

    abstract T parse(String text);

    void store(T value) {
      put(key, value == null ? null : value.toString());
    }

    public T getValue() {
      String text = get(key);
      // A blank value counts as unset.
      if (text == null || text.trim().length() == 0) {
        return defaultValue;
      }
      try {
        // A value that does not parse, e.g. "abc" for an IntOption, gives the default rather than
        // an exception.
        return parse(text.trim());
      } catch (RuntimeException e) {
        return defaultValue;
      }
    }

    public T getValueOrDefault() {
      return getValue();
    }

    public void setValue(T value) {
      T old = getValue();
      store(value);
      // Compares parsed values, so setting the value already in effect neither saves nor notifies,
      // though the key is still marked changed.
      if (old == null ? getValue() == null : old.equals(getValue())) {
        return;
      }
      saveSoon();
      for (IValueChangedListener<T> listener : listeners) {
        listener.valueChanged(this);
      }
    }

    public void addValueChangedListener(IValueChangedListener<T> listener) {
      listeners.add(listener);
    }

    public void removeValueChangedListener(IValueChangedListener<T> listener) {
      listeners.remove(listener);
    }
  }

  private class BooleanOption extends Option<Boolean> {
    BooleanOption(String key, boolean defaultValue) {
      super(key, defaultValue);
    }

    Boolean parse(String text) {
      // Anything but "true" reads as false, not as the default.
      return Boolean.valueOf(text);
    }
  }

  private class IntOption extends Option<Integer> {
    IntOption(String key, int defaultValue) {
      super(key, defaultValue);
    }

    Integer parse(String text) {
      // A non-number throws NumberFormatException, which getValue turns into the default.
      return Integer.valueOf(text);
    }
  }
}
