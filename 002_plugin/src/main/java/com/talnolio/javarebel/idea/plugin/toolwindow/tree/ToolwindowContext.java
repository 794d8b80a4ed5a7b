/*
 * Lets a window bind its actions to its own components.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.tree;

public interface ToolwindowContext {

  void setContext();
  
}
