/*
 * Reads the plugin descriptions in a given jar and keeps, per canonical jar path, those that are
 * not core plugins and have a name. getPlugins builds the list on the first request for a path and
 * returns the cached list afterwards. The whole lookup is synchronized on the shared map, so
 * concurrent first requests build it only once. Entries are never removed, so a changed jar at the
 * same path is not read again.
 */
package com.talnolio.javarebel.idea.plugin.settings;

import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.jrebel.conf.bus.plugin.PluginInfo;
import com.talnolio.jrebel.conf.bus.plugin.PluginUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class PluginUtility {

  private static Log                                  log  = LoggerManager.getInstance().getLogger("Settings");
  private static Map<String, PluginUtility> map  = new HashMap<String, PluginUtility>();

  private Collection<PluginInfo>                      collection;

  private PluginUtility(File jRebelJar) {
    LinkedList<PluginInfo> coll = new LinkedList<PluginInfo>(PluginUtil.readAllInfos(jRebelJar));
    for (Iterator<PluginInfo> it = coll.iterator(); it.hasNext();) {
      PluginInfo pi = it.next();
      if (!pi.isCorePlugin() && pi.getName() != null) continue;
      it.remove();
    }
    collection = coll;
  }

  public static Collection<PluginInfo> getPlugins(File jRebelJar)
  {
    synchronized (map) {
      try {
        PluginUtility util = map.get(jRebelJar.getCanonicalPath());
        if (util == null) {
          util = new PluginUtility(jRebelJar);
          map.put(jRebelJar.getCanonicalPath(), util);
        }
        return util.collection;
      } catch (IOException ex) {
        log.error(ex);
      }
    }
    return Collections.emptyList();
  }
}
