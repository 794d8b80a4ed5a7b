/*
 * Contract for tree nodes that respond to a left double click in the tool window.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.tree;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public interface DoubleClickable {

  void doubleClickAction(Component invoker, JComponent context, MouseEvent mouseEvent);
}
