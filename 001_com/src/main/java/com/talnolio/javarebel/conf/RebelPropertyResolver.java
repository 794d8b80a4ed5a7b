package com.talnolio.javarebel.conf;

import com.talnolio.javarebel.profile.PropertyResolver;
import com.talnolio.javarebel.util.MiscUtil;
import com.talnolio.jrebel.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.util.ResourceUtil;

/**
 * Resolves properties from system properties first, then from the JRebel
 * configuration loaded from:
 * <ol>
 * <li>JRebel configuration file from classpath root (inside jrebel.jar)</li>
 * <li>the first JRebel configuration file found on the file system, overriding the above</li>
 * </ol>
 */
public class RebelPropertyResolver implements PropertyResolver {

  /**
   * Looked up both as a system resource at the classpath root and as a file name in the file
   * system directories.
   */
  private static final String REBEL_PROPERTIES_FILENAME = "jrebel.properties";

  private static final Logger log = LoggerFactory.getLogger("Core");

  /**
   * Shared by every resolver instance. Later additions overwrite earlier keys, so files loaded
   * after the agent JAR take precedence.
   */
  private static final Properties PROPERTIES = new Properties();

  static {
    // The agent JAR copy is loaded first so that a file-system copy added afterwards overrides its
    // keys.
    loadFromAgentJar();
    // The name of the property to obtain the file by
    File propertiesFile = getRebelPropertiesFile("rebel.properties", REBEL_PROPERTIES_FILENAME);
    if (propertiesFile == null) {
      log.info("No " + REBEL_PROPERTIES_FILENAME + " found from file system.");
    } else {
      addProperties(propertiesFile);
    }
  }

  /**
   * A system property always wins over a loaded value, even when the system property is set to an
   * empty string.
   */
  public String getProperty(String name) {
    String value = getSystemProperty(name);
    if (value == null) {
      if (PROPERTIES != null) {
        value = PROPERTIES.getProperty(name);
      }
    }
    return value;
  }

  /**
   * Runs the read as a privileged action, so a security manager checks the caller's permission
   * only down to this class's protection domain.
   */
  private static String getSystemProperty(final String key) {
    return AccessController.doPrivileged(new PrivilegedAction<String>() {
      public String run() {
        return System.getProperty(key);
      }
    });
  }

  /**
   * Only the keys of the given properties matter; each is removed from the shared set whatever its
   * value, including keys that a later source had set.
   */
  public static void remove(Properties properties, String source) {
    Iterator<Object> iterator = properties.keySet().iterator();
    while (iterator.hasNext()) {
      Object o = iterator.next();
      PROPERTIES.remove(o);
    }
    log("Removed Rebel properties from " + source + ":", properties);
  }

  public static void add(Properties properties, String source) {
    PROPERTIES.putAll(properties);
    log("Rebel properties loaded from " + source + ":", properties);
  }

  /**
   * Extract jrebel.properties from the root of the agent JAR file
   */
  private static void loadFromAgentJar() {
    // A missing resource gives null and is skipped; a resource that exists but cannot be read
    // throws a RuntimeException out of the static initializer.
    URL url = ClassLoader.getSystemResource(REBEL_PROPERTIES_FILENAME);
    if (url == null)
      return; // getSystemResource returns null if the file is not found while getSystemResources throws an IOException
    add(loadProperties(url), url.toString());
  }

  private static void addProperties(File propertiesFile) {
    Properties props = loadProperties(propertiesFile);
    add(props, propertiesFile.toString());
  }

  /**
   * Any read failure becomes a RuntimeException that names the file. The stream is closed in every
   * case.
   */
  public static Properties loadProperties(File file) {
    InputStream is = null;
    try {
      is = new BufferedInputStream(new FileInputStream(file));
      return loadProperties(is);
    } catch (IOException e) {
      throw new RuntimeException("Could not load properties from '" + file + "'", e);
    } finally {
      IOUtils.closeQuietly(is);
    }
  }

  private static Properties loadProperties(URL url) {
    InputStream is = null;
    try {
      is = ResourceUtil.asInputStream(url);
      return loadProperties(is);
    } catch (IOException e) {
      throw new RuntimeException("Could not load properties from '" + url + "'", e);
    } finally {
      IOUtils.closeQuietly(is);
    }
  }

  private static Properties loadProperties(InputStream is) throws IOException {
    Properties result = new Properties();
    result.load(is);
    // Key renaming happens at load time, so every source is normalised before it is merged or
    // removed.
    result = replaceDashesWithUnderscore(result);
    return result;
  }

  /**
   * Renames the dash forms of the log4j, struts1 and struts2 plugin keys to
   * their underscore forms; all other entries are copied unchanged.
   * 
   * @param properties properties to patch
   * @return patched properties, or the given properties if patching fails
   */
  private static Properties replaceDashesWithUnderscore(Properties properties) {
    // On any exception the unpatched input is returned, so loading still succeeds with the dash
    // keys left in place.
    try {
      Properties result = new Properties();
      for (Map.Entry<Object, Object> e : properties.entrySet()) {
        // Only keys ending in "-plugin" are checked against the three names; for example
        // "rebel.log4j-plugin=false" becomes "rebel.log4j_plugin=false".
        if (e.getKey().toString().endsWith("-plugin")) {
          if (e.getKey().equals("rebel.log4j-plugin")) {
            result.put("rebel.log4j_plugin", e.getValue());
          } else if (e.getKey().equals("rebel.struts1-plugin")) {
            result.put("rebel.struts1_plugin", e.getValue());
          } else if (e.getKey().equals("rebel.struts2-plugin")) {
            result.put("rebel.struts2_plugin", e.getValue());
          } else {
            result.put(e.getKey(), e.getValue());
          }
        } else {
          result.put(e.getKey(), e.getValue());
        }
      }
      return result;
    } catch (Exception e) {
      log.warn("Patching properties failed with Exception: ", e);
      return properties;
    }
  }

  /**
   * Return a file containing JRebel properties data to use. First, if it's defined,
   * the file based on the property named <code>propertiesType</code> is attempted.
   * Otherwise the file is looked up in the following folders (in order of priority):
   * a) the JRebel directory in the user home; b) conf/ next to the JRebel jar;
   * c) next to the JRebel jar; d) the path given by the "rebel.metadata.path" property.
   */
  private static File getRebelPropertiesFile(String propertiesType, String filename) {
    String propertiesFilePath = getSystemProperty(propertiesType);
    // An explicit path that does not exist is only logged, and the search continues through the
    // default locations.
    if (propertiesFilePath != null) {
      File propertiesFile = new File(propertiesFilePath);
      if (propertiesFile.exists()) {
        return propertiesFile;
      } else {
        log.info("The file does not exist at the specified path: " + propertiesFilePath);
      }
    }

    // The user-home folder is "." followed by RebelConfiguration.unixname(). A match here must be
    // a regular file, not a directory.
    File dir = new File(System.getProperty("user.home"), "." + RebelConfiguration.unixname());
    if (dir != null && dir.exists()) {
      File file = new File(dir, filename);
      if (file.exists() && file.isFile())
        return file;
    }
	
	File agent = MiscUtil.getRebelJarPath();
    File dir2 = null;
    // Without a known JRebel jar path, the conf/ and same-folder checks are made relative to the
    // working directory.
    if (agent == null) {
      // fall back to the working directory
      dir2 = new File(".");
    } else {
      dir2 = agent.getParentFile();
    }
    File confDir = new File(dir2, "conf");
    File file = new File(confDir, filename);
    if (file.isFile())
      return file;

    File file2 = new File(dir2, filename);
    if (file2.isFile())
      return file2;

    // Checked last, so a file in any earlier location hides the copy under rebel.metadata.path.
    String path = getSystemProperty("rebel.metadata.path");
    if (path != null) {
      File file3 = new File(path, filename);
      if (file3.isFile())
        return file3;
    }

    return null;
  }

  /**
   * Builds the whole listing before logging it, so the message comes out as a single log entry.
   * Nothing is built unless info logging is enabled.
   */
  private static void log(String message, final Map<Object, Object> properties) {
    if (log.isInfoEnabled()) {
      try {
        StringWriter sw = new StringWriter();
        BufferedWriter writer = new BufferedWriter(sw);
        writer.write(message);
        writer.newLine();
        Map<Object, Object> map = properties;
        // sorted output when the keys allow it
        try {
          // TreeMap sorts by natural key order and throws if the keys are not mutually comparable.
          // In that case the error is logged and the unsorted map is printed.
          map = new TreeMap<Object, Object>(map);
        } catch (Exception e2) {
          log.error(e2);
        }
        for (Map.Entry<Object, Object> en : map.entrySet()) {
          writer.write(en.getKey() + "=" + en.getValue());
          writer.newLine();
        }
        writer.flush();
        log.info(sw.getBuffer().toString());
      } catch (Throwable t) {
        // Failures while formatting the listing are logged and never propagate to the caller.
        log.error(t);
      }
    }
  }

}
