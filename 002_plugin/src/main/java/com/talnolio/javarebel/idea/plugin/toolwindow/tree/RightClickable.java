/*
 * Contract for tree nodes that show their own popup menu on a right click.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.tree;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public interface RightClickable {

  void rightClickAction(Component invoker, JComponent context, MouseEvent mouseEvent);
}
