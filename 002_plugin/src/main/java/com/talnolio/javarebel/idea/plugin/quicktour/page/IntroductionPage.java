/*
 * Quick-tour page that shows one placeholder label and is titled "Introduction".
 */
package com.talnolio.javarebel.idea.plugin.quicktour.page;

import javax.swing.JLabel;

public class IntroductionPage extends Page {

	public IntroductionPage() {
        add(new JLabel("Introduction"));
    }

    @Override
    public String getTitle() {
        return "Introduction";
    }

}
