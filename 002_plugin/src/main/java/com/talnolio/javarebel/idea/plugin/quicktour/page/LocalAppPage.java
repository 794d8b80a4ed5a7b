/*
 * Quick-tour page that shows one label and reports the plural title "Local Applications".
 */
package com.talnolio.javarebel.idea.plugin.quicktour.page;

import javax.swing.JLabel;

public class LocalAppPage extends Page {

	public LocalAppPage() {
        add(new JLabel("Local Application"));
    }

    @Override
    public String getTitle() {
        return "Local Applications";
    }

}
