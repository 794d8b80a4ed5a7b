/*
 * Provides static file-system helpers used to read, walk, compare and delete files and
 * directories. The single-file accessors either make the call directly or run it inside
 * AccessController.doPrivileged when an AccessControlContext is given. The tree walkers share one
 * scheme. Each adds a trailing separator to the root path so it can be cut off, walks directories
 * depth-first with a LinkedList used as a stack, and keys each entry by its root-relative path
 * with '/' separators, adding a trailing '/' for directories. The delete helpers send every
 * removal through the private delete, which by default refuses any file that AppDataUtil.contains
 * does not accept.
 */
package com.talnolio.javarebel.util;

import com.talnolio.javarebel.support.resource.virtual.pattern.NopPathPattern;
import com.talnolio.javarebel.support.resource.virtual.pattern.PathPattern;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.util.IoUtil;

public class FileUtil {
  private static final Logger log = LoggerFactory.getLogger("Util");

  /**
   * All of the accessors down to getBytes share this shape. With a null context the call is made
   * directly. Otherwise it runs inside doPrivileged bound to acc, so the call's permissions are
   * limited by that context rather than by the whole caller stack.
   */
  public static boolean exists(final File file, AccessControlContext acc) {
    if (acc == null)
      return file.exists();

    final Boolean obj = AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
      public Boolean run() {
          return file.exists();
      }
    }, acc);
    return obj;
  }

  public static boolean isDirectory(final File file, AccessControlContext acc) {
    if (acc == null)
      return file.isDirectory();

    final Boolean obj = AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
      public Boolean run() {
          return file.isDirectory();
      }
    }, acc);
    return obj;
  }
  
  public static long lastModified(final File file, AccessControlContext acc) {
    if (acc == null)
      return file.lastModified();

    final Long obj = AccessController.doPrivileged(new PrivilegedAction<Long>() {
      public Long run() {
          return file.lastModified();
      }
    }, acc);
    return obj;
  }

  public static void setLastModified(final File file, final long lastModified, AccessControlContext acc) {
    if (acc == null) {
      file.setLastModified(lastModified);
    }
    else {
      AccessController.doPrivileged(new PrivilegedAction<Object>() {
        public Object run() {
          file.setLastModified(lastModified);
          return null;
        }
      }, acc);
    }
  }

  public static long length(final File file, AccessControlContext acc) {
    if (acc == null)
      return file.length();

    final Long obj = AccessController.doPrivileged(new PrivilegedAction<Long>() {
      public Long run() {
          return file.length();
      }
    }, acc);
    return obj;
  }

  public static URL getURL(final File file, AccessControlContext acc) {
    if (acc == null)
      return IoUtil.getURL(file);

    return AccessController.doPrivileged(new PrivilegedAction<URL>() {
      public URL run() {
          return IoUtil.getURL(file);
      }
    }, acc);
  }

  public static InputStream getInputStream(final File file, AccessControlContext acc) {
    if (acc == null)
      return IoUtil.getInputStream(file);

    return AccessController.doPrivileged(new PrivilegedAction<InputStream>() {
      public InputStream run() {
          return IoUtil.getInputStream(file);
      }
    }, acc);
  }

  public static byte[] getBytes(final File file, AccessControlContext acc) {
    if (acc == null)
      return IoUtil.getBytes(file);

    return AccessController.doPrivileged(new PrivilegedAction<byte[]>() {
      public byte[] run() {
          return IoUtil.getBytes(file);
      }
    }, acc);
  }

  /**
   * The relative path uses '/' and ends in '/' for directories. An IOException thrown here is
   * wrapped in a RuntimeException by iterate, which ends the walk.
   */
  public interface FileEntryCallback {
    void process(String relative, File absolute) throws IOException;
  }

  /**
   * The callback fires for files and directories alike, and a directory is reported before its
   * contents. Subdirectories are pushed and popped with removeLast, so the most recently found
   * subdirectory is expanded first.
   */
  public static void iterate(File rootDir, FileEntryCallback action) {
    String rootPath = rootDir.getPath();
    // The separator is added so the substring below also drops it. For root "/data/app" the prefix
    // is "/data/app/" (length 10), and the child "/data/app/lib/a.jar" becomes "lib/a.jar".
    if (!rootPath.endsWith(File.separator))
      rootPath += File.separator;
    int rootPathLength = rootPath.length();

    final LinkedList<File> remainingDirs = new LinkedList<File>();
    remainingDirs.add(rootDir);
    while (!remainingDirs.isEmpty()) {
      File dir = remainingDirs.removeLast();
      File[] files = dir.listFiles();
      // listFiles returns null when the entry is not a listable directory or on an I/O error, and
      // such entries are skipped silently.
      if (files == null)
        continue;
      for (int i = 0; i < files.length; i++) {
        File entry = files[i];

        String path = entry.getPath().substring(rootPathLength).replace(File.separatorChar, '/');
        if (entry.isDirectory()) {
          remainingDirs.add(entry);
          path = path + "/";
        }

        try {
          action.process(path, entry);
        }
        catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  public static Set<String> getAllEntries(File rootDir) {
    return getAllEntries(rootDir, NopPathPattern.INSTANCE);
  }

  /**
   * The pattern receives the path without a trailing '/' and a flag that is true for files. A
   * directory that does not match is neither added nor descended into, so its whole subtree is
   * pruned. The LinkedHashSet keeps discovery order.
   */
  public static Set<String> getAllEntries(File rootDir, PathPattern pattern) {
    final Set<String> result = new LinkedHashSet<String>();

    String rootPath = rootDir.getPath();
    if (!rootPath.endsWith(File.separator))
      rootPath += File.separator;
    int rootPathLength = rootPath.length();

    final LinkedList<File> remainingDirs = new LinkedList<File>();
    remainingDirs.add(rootDir);
    while (!remainingDirs.isEmpty()) {
      File dir = remainingDirs.removeLast();
      File[] files = dir.listFiles();
      if (files == null)
        continue;
      for (int i = 0; i < files.length; i++) {
        File file = files[i];
        String path = file.getPath().substring(rootPathLength).replace(File.separatorChar, '/');
        boolean isDir = file.isDirectory();
        if (pattern.match(path, !isDir)) {
          if (file.isDirectory()) {
            remainingDirs.add(file);
            path = path + "/";
          }
          result.add(path);
        }
      }
    }

    return result;
  }

  /**
   * Lists only the direct children of rootDir/prefix, not the whole subtree. The returned paths
   * are still relative to rootDir, so prefix "lib" yields entries such as "lib/a.jar". Returns an
   * empty set when that location is not a directory.
   */
  public static Set<String> getSubEntries(File rootDir, String prefix, PathPattern pattern) {
    String rootPath = rootDir.getPath();
    if (!rootPath.endsWith(File.separator))
      rootPath += File.separator;
    int rootPathLength = rootPath.length();

    final Set<String> result = new LinkedHashSet<String>();
    File dir = new File(rootDir, prefix);
    if (dir.isDirectory()) {
      File[] files = dir.listFiles();
      if (files == null)
        return result;
      for (int i = 0; i < files.length; i++) {
        File file = files[i];
        String path = file.getPath().substring(rootPathLength).replace(File.separatorChar, '/');
        // A child whose relative path equals the prefix would report the parent as its own child,
        // so this case is rejected.
        if (prefix.equals(path))
          throw new IllegalStateException("Parent and child files are equal");
        boolean isDir = file.isDirectory();
        if (pattern.match(path, !isDir)) {
          if (file.isDirectory()) {
            path = path + "/";
          }
          result.add(path);
        }
      }
    }
    return result;
  }

  public static File[] getAllDirectories(File rootDir, PathPattern pattern) {
    return getAllDirectories(rootDir, pattern, false);
  }

  /**
   * Returns directories only. A full match is both returned and descended into. A path for which
   * matchStart holds may still lead to a match deeper down, so it is descended into but not
   * returned. Any other path is pruned.
   */
  public static File[] getAllDirectories(File rootDir, PathPattern pattern, boolean heuristics) {
    final Set<File> result = new LinkedHashSet<File>(); // used to avoid duplicates

    String rootPath = rootDir.getPath();
    if (!rootPath.endsWith(File.separator))
      rootPath += File.separator;
    int rootPathLength = rootPath.length();

    final LinkedList<File> remainingDirs = new LinkedList<File>();
    remainingDirs.add(rootDir);
    while (!remainingDirs.isEmpty()) {
      File dir = remainingDirs.removeLast();
      Collection<File> files = listDirs(dir, heuristics);
      for (File file : files) {
        String path = file.getPath().substring(rootPathLength).replace(File.separatorChar, '/');
        if (pattern.match(path)) {
          result.add(file);
          remainingDirs.add(file);
        }
        else if (pattern.matchStart(path))
          remainingDirs.add(file);
      }
    }

    return result.toArray(new File[result.size()]);
  }

  /**
   * Uses the plain name list and builds each File itself. With heuristics on, names that look like
   * ordinary files are dropped before the more costly isDirectory check. A null listing yields an
   * empty collection.
   */
  private static Collection<File> listDirs(File dir, boolean heuristics) {
    Collection<File> result = new ArrayList<File>();
    String[] names = dir.list();
    if (names != null) {
      for (int i = 0; i < names.length; i++) {
        String name = names[i];
        if (!heuristics || !isLikeFileName(name)) {
          File subDir = new File(dir, name);
          if (subDir.isDirectory()) {
            result.add(subDir);
          }
        }
      }
    }
    return result;
  }

  /**
   * Checks if the passed string is like a file name.
   * 
   * @param name The name of the file.
   * @return <code>true</code> if the extension has at least three characters and is in the list of known
   *         file extensions. Otherwise false.
   */
  private static boolean isLikeFileName(String name) {
    // Worked cases: "config.xml" gives 'xml', which is in the set, so true. "a.js" fails the
    // length test. ".gitignore" has its dot at index 0, so false. "LIB.JAR" is lower-cased and
    // matches.
    int i = name.lastIndexOf('.');
    if (i <= 0)
      return false;
    String extension = name.substring(i + 1);
    if (extension.length() < 3)
      return false;
    return KNOWN_FILE_EXTENSIONS.contains(extension.toLowerCase());
  }

  private final static Set<String> KNOWN_FILE_EXTENSIONS = new HashSet<String>(Arrays.asList(new String[] { "bmp", "class", "conf", "gif", "jar", "jpg", "jpeg", "png", "properties",
      "sql", "text", "txt", "xml" }));

    /**
     * Empty relative path naming the scanned directory itself. deletePaths strips it so the
     * directory is never deleted through it.
     */
    private static final String ROOT_PATH = "";

  /**
   * Walks the tree like getAllEntries but returns only regular files as File objects. Matching
   * directories are descended into and left out of the result.
   */
  public static File[] getAllFiles(File rootDir, PathPattern pattern) {
    final Set<File> result = new LinkedHashSet<File>();

    String rootPath = rootDir.getPath();
    if (!rootPath.endsWith(File.separator))
      rootPath += File.separator;
    int rootPathLength = rootPath.length();

    final LinkedList<File> remainingDirs = new LinkedList<File>();
    remainingDirs.add(rootDir);
    while (!remainingDirs.isEmpty()) {
      File dir = remainingDirs.removeLast();
      File[] files = dir.listFiles();
      if (files == null)
        continue;
      for (int i = 0; i < files.length; i++) {
        File file = files[i];
        String path = file.getPath().substring(rootPathLength).replace(File.separatorChar, '/');
        boolean isDir = file.isDirectory();
        if (pattern.match(path, !isDir)) {
          if (file.isDirectory()) {
            remainingDirs.add(file);
          }
          else {
            result.add(file);
          }
        }
      }
    }

    return result.toArray(new File[result.size()]);
  }

  /**
   * Scan content from rootDir.
   */
  public static Map<String, Long> getAllLastModified(File rootDir) {
    return getAllLastModified(rootDir, NopPathPattern.INSTANCE);
  }

  /**
   * Scan content from rootDir.
   */
  public static Map<String, Long> getAllLastModified(File rootDir, PathPattern pattern) {
    // Maps each matching relative path, directories included with a trailing '/', to
    // File.lastModified. That value is 0 if the file disappears between listing and the query.
    final Map<String, Long> result = new LinkedHashMap<String, Long>();

    String rootPath = rootDir.getPath();
    if (!rootPath.endsWith(File.separator))
      rootPath += File.separator;
    int rootPathLength = rootPath.length();

    final LinkedList<File> remainingDirs = new LinkedList<File>();
    remainingDirs.add(rootDir);
    while (!remainingDirs.isEmpty()) {
      File dir = remainingDirs.removeLast();
      File[] files = dir.listFiles();
      if (files == null)
        continue;
      for (int i = 0; i < files.length; i++) {
        File file = files[i];
        String path = file.getPath().substring(rootPathLength).replace(File.separatorChar, '/');
        boolean isDir = file.isDirectory();
        if (pattern.match(path, !isDir)) {
          if (isDir) {
            remainingDirs.add(file);
            path = path + "/";
          }
          result.put(path, file.lastModified());
        }
      }
    }

    return result;
  }

  /**
   * Scan content of jarFile.
   */
  public static Map<String, Long> getJarAllLastModified(File jarFile) {
    return getJarAllLastModified(jarFile, NopPathPattern.INSTANCE);
  }

  /**
   * Scan content of jarFile.
   */
  public static Map<String, Long> getJarAllLastModified(File jarFile, PathPattern pattern) {
    // Entry names are used exactly as stored in the jar, which already uses '/'. Only the
    // one-argument pattern.match is applied, so non-matching directories do not prune their
    // contents here.
    final Map<String, Long> result = new LinkedHashMap<String, Long>();
    JarFile jf = null;
    try {
      // An unreadable or invalid jar is logged and rethrown unchecked, so callers get no partial
      // map.
      jf = new JarFile(jarFile);
    }
    catch (IOException e1) {
      log.info("Problems with parsing jar: {}", jarFile);
      throw new RuntimeException(e1);
    }
    try {
      Enumeration<JarEntry> i = jf.entries();
      while (i.hasMoreElements()) {
        JarEntry entry = i.nextElement();
        String name = entry.getName();
        if (pattern.match(name)) {
          Long time = null;
          // getTime returns -1 when the entry has no time, and that case is stored as a null value
          // rather than -1.
          if (entry.getTime() != -1) {
            time = entry.getTime();
          }
          result.put(name, time);
        }
      }
    }
    finally {
      // The jar is always closed, even when iteration throws. A failure to close is ignored so it
      // cannot hide the result or an earlier exception.
      try {
        jf.close();
      }
      catch (IOException e) {
        // ignored
      }
    }

    return result;
  }

  /**
   * Keeps entries whose key begins with path and strips that prefix. With path "lib/", "lib/a.jar"
   * becomes "a.jar" and "lib/" itself becomes "". The test is a plain string prefix, so path "lib"
   * would also turn "libx/b" into "x/b".
   */
  public static Map<String, Long> getLastModifiedForSubDir(Map<String, Long> lastModified, String path) {
    Map<String, Long> result = new HashMap<String, Long>();
    int prefixLength = path.length();
    for (Map.Entry<String, Long> entry : lastModified.entrySet()) {
      String key = entry.getKey();
      if (key.startsWith(path)) {
        key = key.substring(prefixLength);
        result.put(key, entry.getValue());
      }
    }
    return result;
  }

  private static boolean delete(File file) {
    return delete(file, true);
  }

  /**
   * When onlyTmpFiles is true, a file that AppDataUtil.contains does not accept is logged and left
   * in place, and false is returned. The deletion runs in doPrivileged without a context, so it
   * uses this class's own permissions.
   */
  private static boolean delete(final File file, boolean onlyTmpFiles) {
    if (onlyTmpFiles && !AppDataUtil.contains(file)) {
      log.log("Cannot delete a non-temporary file '" + file + "'");
      return false;
    }

    Boolean obj = AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
      public Boolean run() {
          return file.delete();
      }
    });
    return obj;
  }

  /**
   * Recursively deletes the directory and all its contents (if it is in the app data directory, otherwise throws an
   * exception). Requires that the dir is accessable
   */
  public static void deleteDir(File dir) {
    deleteDir(dir, true);
  }

  /**
   * Recursively deletes the directory and all its contents (if it is in the app data directory, otherwise throws an
   * exception if onlyTmpFiles is true). Requires that the dir is accessable
   */
  public static void deleteDir(File dir, boolean onlyTmpFiles) {
    if (log.isEnabled())
      log.log("Deleting directory '" + dir + "'.");
    if (!dir.exists())
      return;

    if (!dir.isDirectory())
      throw new IllegalArgumentException("Not a directory '" + dir + "'.");
    File[] entries = dir.listFiles();
    for (int i = 0; i < entries.length; i++) {
      File entry = entries[i];
      if (entry.isDirectory()) {
        deleteDir(entry, onlyTmpFiles);
      }
      else if (!delete(entry, onlyTmpFiles)) {
        throw new RuntimeException("Deleting '" + entry + "' failed.");
      }
    }

    if (!delete(dir, onlyTmpFiles))
      throw new RuntimeException("Deleting '" + dir + "' failed.");
  }

  /**
   * An old path is kept when it is a prefix of some new path, so "lib/" survives while "lib/c.jar"
   * exists. For old {"", "lib/", "lib/a.jar", "b.txt"} and new {"lib/c.jar"}, only "lib/a.jar" and
   * "b.txt" are deleted.
   */
  public static void deletePaths(File dir, Collection<String> oldPaths, Collection<String> newPaths) {
    Set<String> removedPaths = new HashSet<String>();
    for (String oldPath : oldPaths)
      if (!isPrefixTo(oldPath, newPaths))
        removedPaths.add(oldPath);
    // If newPaths is empty, "" is a prefix of nothing and would be selected, which would delete
    // dir itself. Removing it here prevents that.
    removedPaths.remove(ROOT_PATH);
    if (!removedPaths.isEmpty())
      deletePaths(dir, removedPaths);
  }

  private static boolean isPrefixTo(String prefix, Collection<String> strings) {
    for (String string : strings)
      if (string.startsWith(prefix))
        return true;
    return false;
  }

  /**
   * Always uses the default temporary-only mode. A single failure is logged and the loop continues
   * with the next path. A path inside a directory already deleted no longer exists and is skipped.
   */
  public static void deletePaths(File dir, Collection<String> paths) {
    if (!dir.exists())
      return;
    if (!dir.isDirectory())
      throw new IllegalArgumentException("Not a directory '" + dir + "'.");
    for (String path : paths) {
      File file = new File(dir, path);
      if (file.exists()) {
        if (file.isFile()) {
          if (log.isEnabled())
            log.log("Deleting file '" + file + "'.");
          if (!delete(file)) {
            log.log("Could not delete file '" + file + "'.");
          }
        }
        else {
          try {
            deleteDir(file);
          }
          catch (RuntimeException e) {
            log.log("Could not delete directory '" + file + "':");
            log.error(e);
          }
        }
      }
    }
  }

  /**
   * Applies the stored times directly, without a privileged block. The boolean result of
   * setLastModified is not checked.
   */
  public static void setLastModified(Map<File, Long> lastModifiedByFile) {
    for (Map.Entry<File, Long> entry : lastModifiedByFile.entrySet()) {
      final File file = entry.getKey();
      final Long time = entry.getValue();
      if (log.isEnabled())
        log.log("Setting last modified date for '" + file + "'.");
      file.setLastModified(time);
    }
  }

  /**
   * Checks validity by actually opening the file as a jar. A null, missing or non-regular file, or
   * any IOException, gives false.
   */
  public static boolean isJar(File file) {
    if (file == null || !file.exists() || !file.isFile())
      return false;
    try {
      JarFile jarFile = new JarFile(file);
      jarFile.close();
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }
  /**
   * Checks only the name suffix, case-insensitively. Unlike isJar, it never opens the file.
   */
  public static final FilenameFilter JAR_FILTER = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      return name.toLowerCase().endsWith(".jar");
    }
  };

  /**
   * Reads through FileReader, so the platform default charset applies. Each line is appended with
   * '\n', which turns CRLF into LF and adds a final newline even when the file has none. A missing
   * file or a read error returns whatever was read so far, possibly an empty buffer, instead of
   * throwing.
   */
  public static StringBuffer getFileContents(File file) {
    StringBuffer contents = new StringBuffer();
    BufferedReader reader = null;
    
    try {
        reader = new BufferedReader(new FileReader(file));
      String line = null;
      while ((line = reader.readLine()) != null) {
          contents.append(line).append('\n');
          
        }
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
    } finally {
        try {
        if (reader != null) {
            reader.close();
          }
        } catch (IOException e) {
      }
    }
    return contents;
  }
}
