package com.talnolio.jrebel.conf.bus.plugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.jar.JarFile;

/**
 * Reads the plug-ins of an agent jar as the agent's start (its Premain-Class) finds them: the
 * plug-in classes it loads by name, those of them the jar holds. They ship with the agent, so they
 * are core plug-ins; each is asked its name (org.zeroturnaround.javarebel.Plugin.getName()).
 */
public class PluginUtil {

  /** The plug-ins the agent's start loads. */
  private static final String[] PLUGIN_CLASSES = {"org.zeroturnaround.jrebel.toolbar.ToolbarPlugin"};

  public static Collection<PluginInfo> readAllInfos(File jar) {
    List<PluginInfo> result = new ArrayList<PluginInfo>();
    try {
      JarFile jarFile = new JarFile(jar);
      // The loader's parent is the one above the system loader, so plug-in classes come from the
      // jar and not the IDE's classpath.
      URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, ClassLoader.getSystemClassLoader().getParent());
      try {
        for (String cls : PLUGIN_CLASSES) {
          // Only classes the jar holds are listed. A name maps to its entry, e.g. a.b.C to
          // a/b/C.class.
          if (jarFile.getEntry(cls.replace('.', '/') + ".class") != null) {
            result.add(new PluginInfo(cls, nameOf(loader, cls), true));
          }
        }
      } finally {
        // Both the jar and the loader are closed even when reading a plug-in fails.
        jarFile.close();
        loader.close();
      }
    } catch (IOException e) {
      // no readable jar: no plug-ins
    }
    // An unreadable jar gives an empty list, never null.
    return result;
  }

  private static String nameOf(ClassLoader loader, String cls) {
    try {
      Class<?> type = loader.loadClass(cls);
      // This needs a public no-argument constructor. Any failure here leaves the name null.
      return (String) type.getMethod("getName").invoke(type.newInstance());
    } catch (Throwable e) {
      return null;
    }
  }
}
