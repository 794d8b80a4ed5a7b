/*
 * Quick-tour page that shows one placeholder label and reports the title "Configuration".
 */
package com.talnolio.javarebel.idea.plugin.quicktour.page;

import javax.swing.JLabel;

public class ConfigurationPage extends Page {

	public ConfigurationPage() {
        add(new JLabel("configuration"));
    }

    @Override
    public String getTitle() {
        return "Configuration";
    }

}
