/*
 * Registers the toolbar with the host runtime. preinit starts ToolbarRuntime only when this class
 * and the servlet API share a classloader, and checkDependencies requires that the servlet request
 * class be loadable as a resource.
 */
package org.zeroturnaround.jrebel.toolbar;

import javax.servlet.http.HttpServletRequest;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;

public class ToolbarPlugin implements Plugin {

  public static final String PRODUCT_PREFIX = "Toolbar";

  public void preinit() {
    // Only initialize when the servlet API is loaded by the same classloader as this plugin
    if (ToolbarPlugin.class.getClassLoader() == HttpServletRequest.class.getClassLoader()) {
      ToolbarRuntime.initialize();
    } else {
      LoggerFactory.getLogger(PRODUCT_PREFIX).info("Skipped {} because {} is not from here",
        MiscUtil.identityToString(ToolbarPlugin.class),
        MiscUtil.identityToString(HttpServletRequest.class));
    }
  }

  /**
   * The check looks only for the class resource, so the plugin is accepted without loading the
   * class.
   */
  public boolean checkDependencies(ClassLoader cl, ClassResourceSource crs) {
    return crs.getClassResource("javax.servlet.http.HttpServletRequest") != null;
  }


  public String getId() {
    return "toolbar_plugin";
  }

  /**
   * This getter and the remaining descriptive getters all return null; only getId supplies a
   * value.
   */
  public String getName() {
    return null;
  }

  public String getAuthor() {
    return null;
  }

  public String getDescription() {
    return null;
  }

  public String getWebsite() {
    return null;
  }

  public String getSupportedVersions() {
    return null;
  }

  public String getTestedVersions() {
    return null;
  }

}
