/*
 * Adapts the advanced settings form to the IDE's Configurable contract. The settings dialog asks
 * for a component, then checks for changes, applies or resets through the same lazily built
 * editor.
 */
package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;

/**
 * UI implementation, Idea Settings configurable wrapper.
 */
public class AdvancedConfigurable implements Configurable {

    /**
     * Created on the first createComponent call. isModified, apply and reset read this field
     * directly, so they rely on createComponent having run before them.
     */
    private AdvancedSettingsEditor editor;

    public static AdvancedConfigurable getInstance() {
        return ApplicationManager.getApplication().getComponent(AdvancedConfigurable.class);
    }

    @Nls
    public String getDisplayName() {
        return "Advanced";
    }

    public Icon getIcon() {
        return null;
    }

    public String getHelpTopic() {
        return null;
    }

    public JComponent createComponent() {
        return getEditor().getRootComponent();
    }

    private AdvancedSettingsEditor getEditor() {
        if (editor == null) {
            editor = new AdvancedSettingsEditor();
        }
        return editor;
    }

    @Override
    public boolean isModified() {
        return editor.isModified();
    }

    /**
     * Validation runs first, so a bad jar path throws ConfigurationException before save writes
     * any value.
     */
    public void apply() throws ConfigurationException {
        editor.checkConfig();
        editor.save();
    }

    public void reset() {
        editor.reset();
    }

    public void disposeUIResources() {

    }


}
