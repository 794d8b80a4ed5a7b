/*
 * Quick-tour page that holds one placeholder label and is titled "Help".
 */
package com.talnolio.javarebel.idea.plugin.quicktour.page;

import javax.swing.JLabel;

public class HelpPage extends Page {

	public HelpPage() {
        add(new JLabel("Help"));
    }

    @Override
    public String getTitle() {
        return "Help";
    }

}
