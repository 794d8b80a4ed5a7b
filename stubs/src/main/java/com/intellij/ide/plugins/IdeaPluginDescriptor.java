// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What a plugin.xml declares: id, name, version, the application and project components
 * (implementation classes, in order), actions (id to class), tool windows (id to factory class)
 * and settings pages (display name to class).
 */
public class IdeaPluginDescriptor {

  private final String id;
  private final String name;
  private final String version;
  private final List<String> applicationComponents = new ArrayList<String>();
  private final List<String> projectComponents = new ArrayList<String>();
  private final Map<String, String> actions = new LinkedHashMap<String, String>();
  private final Map<String, String> actionTexts = new LinkedHashMap<String, String>();
  private final Map<String, String> toolWindows = new LinkedHashMap<String, String>();
  private final List<String> moduleComponents = new ArrayList<String>();
  private final List<String> facetTypes = new ArrayList<String>();
  private final Map<String, String> configurables = new LinkedHashMap<String, String>();

  public IdeaPluginDescriptor(InputStream pluginXml) throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pluginXml);
    Element root = doc.getDocumentElement();
    id = text(root, "id");
    name = text(root, "name");
    version = text(root, "version");
    components(root, "application-components", applicationComponents);
    components(root, "project-components", projectComponents);
    components(root, "module-components", moduleComponents);
    NodeList list = root.getElementsByTagName("action");
    for (int i = 0; i < list.getLength(); i++) {
      Element a = (Element) list.item(i);
      actions.put(a.getAttribute("id"), a.getAttribute("class"));
      actionTexts.put(a.getAttribute("id"), a.getAttribute("text"));
    }
    list = root.getElementsByTagName("toolWindow");
    for (int i = 0; i < list.getLength(); i++) {
      Element t = (Element) list.item(i);
      toolWindows.put(t.getAttribute("id"), t.getAttribute("factoryClass"));
    }
    list = root.getElementsByTagName("facetType");
    for (int i = 0; i < list.getLength(); i++) {
      facetTypes.add(((Element) list.item(i)).getAttribute("implementation"));
    }
    for (String tag : new String[] {"applicationConfigurable", "projectConfigurable"}) {
      list = root.getElementsByTagName(tag);
      for (int i = 0; i < list.getLength(); i++) {
        Element c = (Element) list.item(i);
        configurables.put(c.getAttribute("displayName"), c.getAttribute("instance"));
      }
    }
  }

  private static String text(Element root, String tag) {
    NodeList list = root.getElementsByTagName(tag);
    return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
  }

  private static void components(Element root, String section, List<String> into) {
    NodeList sections = root.getElementsByTagName(section);
    for (int s = 0; s < sections.getLength(); s++) {
      NodeList classes = ((Element) sections.item(s)).getElementsByTagName("implementation-class");
      for (int i = 0; i < classes.getLength(); i++) {
        into.add(classes.item(i).getTextContent().trim());
      }
    }
  }

  public PluginId getPluginId() {
    return PluginId.getId(id);
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public List<String> getApplicationComponents() {
    return applicationComponents;
  }

  public List<String> getProjectComponents() {
    return projectComponents;
  }

  public List<String> getModuleComponents() {
    return moduleComponents;
  }

  public List<String> getFacetTypes() {
    return facetTypes;
  }

  public Map<String, String> getActions() {
    return actions;
  }

  public Map<String, String> getActionTexts() {
    return actionTexts;
  }

  public Map<String, String> getToolWindows() {
    return toolWindows;
  }

  public Map<String, String> getConfigurables() {
    return configurables;
  }
}
