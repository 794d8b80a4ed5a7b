// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.javaee.web.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.javaee.web.WebRoot;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * The web facet of a module whose folder holds a web root: src/main/webapp, else web, deployed
 * at "/".
 */
public class WebFacet extends Facet<FacetConfiguration> {

  public static final FacetTypeId<WebFacet> ID = new FacetTypeId<WebFacet>("web");

  private final File webRoot;

  private WebFacet(Module module, File webRoot) {
    super(null, module, "Web", new FacetConfiguration() {
      public FacetEditorTab[] createEditorTabs(FacetEditorContext context, FacetValidatorsManager validatorsManager) {
        return new FacetEditorTab[0];
      }

      public void readExternal(Element element) {
      }

      public void writeExternal(Element element) {
      }
    }, null);
    this.webRoot = webRoot;
  }

  /**
   * Found from folder names here; IntelliJ returns the web facets configured in the module.
   */
  public static Collection<WebFacet> getInstances(Module module) {
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      for (String path : new String[] {"src/main/webapp", "web"}) {
        File dir = new File(root.getIoFile(), path);
        if (dir.isDirectory()) {
          return Collections.singletonList(new WebFacet(module, dir));
        }
      }
    }
    return Collections.emptyList();
  }

  public List<WebRoot> getWebRoots(boolean includeDefault) {
    List<WebRoot> roots = new ArrayList<WebRoot>();
    roots.add(new WebRoot(webRoot, "/"));
    return roots;
  }
}
