package com.talnolio.javarebel.idea.plugin.xml;

import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeRegistry;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacetType;
import com.talnolio.javarebel.idea.plugin.notifications.PersistentSettingsManager;
import com.talnolio.javarebel.idea.plugin.notifications.popup.RegularBalloonFactory;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingComponent;
import com.talnolio.javarebel.idea.plugin.settings.JRebelProjectProperties;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;

import java.io.File;
import java.lang.reflect.Constructor;

/**
 * Opens a project folder the way the IDE host does: the settings and popup components, the facet
 * type, the project's properties and each module's remoting component registered.
 */
public class Projects {

  /**
   * Installs a fresh application as the global one on every call, replacing any left by an earlier
   * test.
   */
  public static ProjectImpl open(File folder) throws Exception {
    ApplicationImpl app = new ApplicationImpl();
    ApplicationManager.setApplication(app);
    app.registerComponent(PersistentSettingsManager.class, new PersistentSettingsManager());
    app.registerComponent(JRebelSettingsComponent.class, new JRebelSettingsComponent());
    // The popup factory must be set up before anything in the plug-in raises a balloon.
    new RegularBalloonFactory().initComponent();
    // The facet type registry outlives a single call, so the type is registered only when it is
    // not there yet.
    if (FacetTypeRegistry.getInstance().findFacetType(JRebelFacet.ID) == null) {
      // The facet type's constructor is not accessible, so it is opened by reflection.
      Constructor<JRebelFacetType> constructor = JRebelFacetType.class.getDeclaredConstructor();
      constructor.setAccessible(true);
      FacetTypeRegistry.getInstance().registerFacetType((FacetType) constructor.newInstance());
    }
    // Modules exist only once the project is created, so each module's remoting component is
    // registered after this.
    ProjectImpl project = new ProjectImpl(folder);
    project.registerComponent(JRebelProjectProperties.class, new JRebelProjectProperties());
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      ((ModuleImpl) module).registerComponent(RemotingComponent.class, new RemotingComponent(module));
    }
    return project;
  }

  /**
   * Matches the exact module name. Throws IllegalArgumentException carrying the name when no
   * module has it.
   */
  public static Module module(ProjectImpl project, String name) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (module.getName().equals(name)) {
        return module;
      }
    }
    throw new IllegalArgumentException(name);
  }
}
