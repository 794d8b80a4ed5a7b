// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui.components;

import java.util.Collection;

import javax.swing.JList;

public class JBList extends JList {

  public JBList(Collection<?> items) {
    super(items.toArray());
  }
}
