package com.talnolio.javarebel.idea.plugin.quicktour.page;

import javax.swing.JLabel;

/**
 * Quick-tour page that shows one label and reports the plural title "Remote Applications".
 */
public class RemoteAppPage extends Page {

	public RemoteAppPage() {
        add(new JLabel("Remote Application"));
    }

    @Override
    public String getTitle() {
        return "Remote Applications";
    }

}
