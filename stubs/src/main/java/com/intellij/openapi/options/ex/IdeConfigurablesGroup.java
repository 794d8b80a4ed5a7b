// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.options.ex;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's settings pages: the applicationConfigurable entries of the plug-ins'
 * plugin.xml, as the registered component where the class is one.
 */
public class IdeConfigurablesGroup implements ConfigurableGroup {

  public Configurable[] getConfigurables() {
    List<Configurable> result = new ArrayList<Configurable>();
    for (IdeaPluginDescriptor plugin : PluginManager.getPlugins()) {
      for (String cls : plugin.getConfigurables().values()) {
        try {
          Class<?> type = Class.forName(cls);
          Object registered = ApplicationManager.getApplication().getComponent(type);
          result.add((Configurable) (registered != null ? registered : type.newInstance()));
        } catch (Exception e) {
          throw new IllegalStateException("Settings page " + cls + " cannot be made", e);
        }
      }
    }
    return result.toArray(new Configurable[result.size()]);
  }
}
