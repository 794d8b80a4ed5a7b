/*
 * Makes a JTree that uses BasicTreeUI recompute its row sizes by reflection: it reads the UI's
 * private treeState field, calls its public invalidateSizes, then the UI's non-public updateSize.
 * Any failure, such as another kind of UI, is printed and ignored.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow.tree;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTreeUI;

public class TreeUtil {
  
  public static void refreshNodeSizes(JTree tree) {
    try {
      BasicTreeUI ui = (BasicTreeUI)tree.getUI();
      Class cl = BasicTreeUI.class;
      Field field = cl.getDeclaredField("treeState");
      field.setAccessible(true);
      Object treeState = field.get(ui);

      Method method = treeState.getClass().getMethod("invalidateSizes");
      method.invoke(treeState);
      Method update = cl.getDeclaredMethod("updateSize"); 
      update.setAccessible(true);
      update.invoke(ui);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
