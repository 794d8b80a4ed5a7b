/*
 * Quick-tour page that shows one placeholder label and reports the title "JRebel Module Facet".
 */
package com.talnolio.javarebel.idea.plugin.quicktour.page;

import javax.swing.JLabel;

public class ModuleFacetPage extends Page {

	public ModuleFacetPage() {
        add(new JLabel("module facet"));
    }

    @Override
    public String getTitle() {
        return "JRebel Module Facet";
    }

}
