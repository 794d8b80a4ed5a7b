package com.talnolio.javarebel.idea.plugin.quicktour.page;

import javax.swing.JLabel;

/**
 * Quick-tour page that shows one placeholder label and reports the title "JRebel Tool Window".
 */
public class ToolWindowPage extends Page {

	public ToolWindowPage() {
        add(new JLabel("Tool Window"));
    }

    @Override
    public String getTitle() {
        return "JRebel Tool Window";
    }

}
