/*
 * Quick-tour page that shows one placeholder label and reports the title "Maven integration".
 */
package com.talnolio.javarebel.idea.plugin.quicktour.page;

import javax.swing.JLabel;

public class MavenIntegrationPage extends Page {

	public MavenIntegrationPage() {
        add(new JLabel("maven integration"));
    }

    @Override
    public String getTitle() {
        return "Maven integration";
    }

}
