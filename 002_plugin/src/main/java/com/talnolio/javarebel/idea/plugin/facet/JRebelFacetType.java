/*
 * Registers the JRebel facet kind with the IDE: it hands out a fresh configuration, wraps a module
 * and configuration into a facet, and allows the facet only on Java or plugin modules.
 */
package com.talnolio.javarebel.idea.plugin.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.JavaModuleType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.talnolio.javarebel.idea.plugin.JRebelIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JRebelFacetType extends FacetType<JRebelFacet, JRebelFacetConfiguration> {

    private JRebelFacetType() {
        // The shared facet ID is paired with "JRebel" used both as the string id and the display
        // name.
        super(JRebelFacet.ID, "JRebel", "JRebel");
    }

    @Override
    public JRebelFacetConfiguration createDefaultConfiguration() {
        return new JRebelFacetConfiguration();
    }

    @Override
    public JRebelFacet createFacet(@NotNull Module module, String name, @NotNull JRebelFacetConfiguration configuration, @Nullable Facet underlyingFacet) {
        return new JRebelFacet(this, module, name, configuration, underlyingFacet);
    }

    @Override
    public boolean isSuitableModuleType(ModuleType moduleType) {
        boolean isJavaModuleType = moduleType instanceof JavaModuleType;
        // A module type passing neither the JavaModuleType check nor this id comparison is
        // rejected, so the facet cannot be added there.
        boolean isPluginType = "PLUGIN_MODULE".equals(moduleType.getId());
        return isJavaModuleType || isPluginType;
    }

    @Override
    public Icon getIcon() {
        return JRebelIcons.ZT_16x16;
    }

}
