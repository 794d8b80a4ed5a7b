/*
 * Abstract Swing panel for quick-tour pages; every subclass must supply a title.
 */
package com.talnolio.javarebel.idea.plugin.quicktour.page;

import javax.swing.JPanel;

public abstract class Page extends JPanel {
    public abstract String getTitle();
}
