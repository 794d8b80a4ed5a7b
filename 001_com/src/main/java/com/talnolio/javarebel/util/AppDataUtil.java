/*
 * Picks a temp root directory when the class is initialized, deletes stale eight-character
 * subdirectories in it, then creates a per-JVM directory and a per-build version directory. The
 * static fields are initialized in textual order, so log and ROOT_NAME must come before ROOT_DIR,
 * and ROOT_DIR before the two directories derived from it. DIR_RANDOM_LENGTH is a compile-time
 * constant, so prepareRoot can see it even though it is declared after ROOT_DIR. Any failure to
 * get a usable root throws IllegalStateException from class initialization.
 */
package com.talnolio.javarebel.util;

import com.talnolio.javarebel.conf.RebelConfiguration;
import com.talnolio.javarebel.profile.ProfileFactory;
import com.talnolio.jrebel.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FilenameFilter;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class AppDataUtil
{
  private static final Logger log = LoggerFactory.getLogger("Core");

  private static final String ROOT_NAME = RebelConfiguration.unixname() + "-temp";

  /**
   * Uses the configured temp directory only if it can be created (one level, with mkdir), is a
   * directory and is writable. Every failure is reported and yields null, so findRoot moves on to
   * its next candidate.
   */
  private static File findUserTempDir()
  {
    File result = null;

    if (RebelConfiguration.getRebelTempDir() != null) {
      try {
        result = new File(RebelConfiguration.getRebelTempDir());
        if (!result.exists()) {
          result.mkdir();
        }

        if (!result.isDirectory()) {
          log.echo(RebelConfiguration.getRebelTempDir() + " is not a directory");
          result = null;
        } else if (!result.canWrite()) {
          log.echo(RebelConfiguration.getRebelTempDir() + " is readonly");
          result = null;
        } else if (log.isEnabled()) {
          log.log("Using user temp directory : " + RebelConfiguration.getRebelTempDir());
        }
      } catch (Exception e) {
        String message = "Could not find directory for temp files : " + RebelConfiguration.getRebelTempDir();
        log.echo(message);
        log.log(message);
        result = null;
      }
    }

    return result;
  }

  private static final File ROOT_DIR = findRoot();

  private static final int DIR_RANDOM_LENGTH = 8;

  /**
   * Candidates are tried in order, each with ROOT_NAME appended: the configured temp directory,
   * the directory holding the agent jar, and the preferred metadata directory. Only the last
   * failure is fatal.
   */
  private static File findRoot()
  {
    File result = null;

    result = findUserTempDir();

    if (result != null) {
      result = tryCreateDir(new File(result, ROOT_NAME));
    }

    if (result == null)
    {
      File rebelJar = MiscUtil.getRebelJarPath();
      if (rebelJar != null) {
        File parent = rebelJar.getParentFile();
        if (parent != null) {
          result = tryCreateDir(new File(parent, ROOT_NAME));
        }

      }

    }

    if (result == null)
    {
      File parent = RebelConfiguration.getPreferredMetaDataDir();
      if (parent != null) {
        result = tryCreateDir(new File(parent, ROOT_NAME));
      }

      if (result == null) {
        throw new IllegalStateException("Could not find directory for temporary files.");
      }
    }

    try
    {
      // If canonicalization fails, the error is logged and the path is used as it was.
      result = result.getCanonicalFile();
    } catch (Throwable e) {
      log.error(e);
    }

    prepareRoot(result);

    return result;
  }

  private static File tryCreateDir(File dir) {
    if (dir.exists()) {
      return dir;
    }
    return createDir(dir) ? dir : null;
  }

  private static boolean createDir(File dir) {
    try {
      return dir.mkdirs();
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Removes every entry whose name is exactly eight characters long. The first deletion that fails
   * ends the loop, and later entries stay.
   */
  private static void prepareRoot(File root)
  {
    if (root.exists()) {
      try {
        File[] dirs = root.listFiles(new FilenameFilter() {

          public boolean accept(File dir, String name) {
            return name.length() == AppDataUtil.DIR_RANDOM_LENGTH;
          }
        });
        if (dirs != null) {
          for (int i = 0; i < dirs.length; i++)
            FileUtils.deleteDirectory(dirs[i]);
        }
      }
      catch (Exception e) {
        log.log("Could not clean up:");
        log.error(e);
      }
    }
    else if (!root.mkdirs())
      throw new IllegalStateException("Could not create directory '" + root + "'.");
  }

  private static final File JVM_ROOT_DIR = findJvmRoot();

  /**
   * A data directory from the profile takes precedence; otherwise one named after the JVM id is
   * created under the root, one level deep.
   */
  private static File findJvmRoot() {
    File result = ProfileFactory.getProfile().getDataDir();
    if (result == null) {
      result = new File(ROOT_DIR, JvmId.VALUE);
    }

    if ((!result.exists()) && (!result.mkdir())) {
      throw new IllegalStateException("Could not create directory '" + result + "'.");
    }

    log.log("Using application data directory '" + result + "'.");
    return result;
  }

  public static File getDir() {
    return JVM_ROOT_DIR;
  }

  private static final File REBEL_VERSION_ROOT_DIR = findVersionRoot();

  private static File findVersionRoot() {
    // The hash codes of name, version, build timestamp and this class name are XORed, with null
    // counting as 0, and the result is written as unsigned hex. Example: a combined hash of -1
    // gives the directory "ver-ffffffff".
    int hash = getHash(RebelConfiguration.name()) ^ getHash(RebelConfiguration.getVersion()) ^ getHash(RebelConfiguration.getBuildTimestamp()) ^ getHash(AppDataUtil.class.getName());
    File result = new File(ROOT_DIR, "ver-" + Integer.toHexString(hash));

    if ((!result.exists()) && (!result.mkdir())) {
      throw new IllegalStateException("Could not create directory '" + result + "'.");
    }

    log.log("Using version data directory '" + result + "'.");
    return result;
  }

  private static int getHash(String str) {
    return str != null ? str.hashCode() : 0;
  }

  public static File getVersionDir() {
    return REBEL_VERSION_ROOT_DIR;
  }

  /**
   * First compares the path as given, then the canonical path, against the JVM directory's path as
   * a string prefix. Null or a failure to canonicalize yields false.
   */
  public static boolean contains(File file) {
    if (file == null) {
      return false;
    }

    String path = file.getPath();
    String prefix = JVM_ROOT_DIR.getPath();
    if (path.startsWith(prefix)) {
      return true;
    }
    try
    {
      path = file.getCanonicalPath();
      return path.startsWith(prefix);
    }
    catch (Throwable e) {
      log.error(e);
    }return false;
  }
}
