// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * The plug-ins are those whose META-INF/plugin.xml is on the class path.
 */
public class PluginManager {

  private static List<IdeaPluginDescriptor> plugins;

  public static synchronized IdeaPluginDescriptor[] getPlugins() {
    if (plugins == null) {
      plugins = new ArrayList<IdeaPluginDescriptor>();
      try {
        ClassLoader loader = PluginManager.class.getClassLoader();
        Enumeration<URL> urls = loader.getResources("META-INF/plugin.xml");
        while (urls.hasMoreElements()) {
          InputStream in = urls.nextElement().openStream();
          try {
            plugins.add(new IdeaPluginDescriptor(in));
          } finally {
            in.close();
          }
        }
      } catch (Exception e) {
        // One unreadable plugin.xml fails every lookup here; IntelliJ reports it and loads the
        // rest.
        throw new IllegalStateException("Cannot read plugin.xml", e);
      }
    }
    return plugins.toArray(new IdeaPluginDescriptor[plugins.size()]);
  }

  /** Null when no plug-in has that id. */
  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    for (IdeaPluginDescriptor d : getPlugins()) {
      if (d.getPluginId().equals(id)) {
        return d;
      }
    }
    return null;
  }
}
