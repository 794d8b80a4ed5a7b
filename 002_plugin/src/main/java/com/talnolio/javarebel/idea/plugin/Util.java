/*
 * Static helpers: one makes sure the user home directory exists, one compares two objects allowing
 * nulls, one finds a module by name, and one finds an IDE frame using reflection that depends on
 * the IDE's major version.
 */
package com.talnolio.javarebel.idea.plugin;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.openapi.wm.impl.IdeFrameImpl;

import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JFrame;

import org.zeroturnaround.jrebel.client.common.JRebelCommon;

public class Util {

  /**
   * mkdir creates only the last directory in the path, and the directory is returned whether or
   * not it was created.
   */
  public static File ensureJRebelPropertiesDir() {
    File rebelUserDir = JRebelCommon.getUserHomeDir();
    if (!rebelUserDir.exists()) {
        rebelUserDir.mkdir();
    }
    return rebelUserDir;
  }

  /**
   * Two nulls count as equal. If only the first is null, the result is false; otherwise the first
   * object's equals decides.
   */
  public static boolean equals(Object first, Object second) {
    if (first == second) return true;
    if (first != null && first.equals(second)) return true;
    return false;
  }

  /**
   * Returns the first match in array order, or null when no module has that name.
   */
  public static Module getModuleByName(Module[] modules, String name) {
    for (Module m: modules) {
      if (m.getName().equals(name)) {
        return m;
      }
    }
    return null;
  }

  /**
   * Looked up once and then reused. The synchronized method guards both the lookup and its use.
   */
  private static Method findVisibleFrame = null;

  public static synchronized JFrame findVisibleFrame() {
    try {
      // Version 12 and later offer findVisibleFrame; older versions only getAllFrames
      if (Integer.parseInt(ApplicationInfo.getInstance().getMajorVersion()) >= 12) {
        if (findVisibleFrame == null) {
          Class clazz = WindowManager.getInstance().getClass();
          findVisibleFrame = clazz.getMethod("findVisibleFrame");
        }

        return (JFrame) findVisibleFrame.invoke(WindowManager.getInstance());

      } else {
        Class clazz = WindowManager.getInstance().getClass();
        Method  method = clazz.getMethod("getAllFrames");

        IdeFrameImpl[] frames = (IdeFrameImpl[]) method.invoke(WindowManager.getInstance());

        if (frames.length > 0) {
          return (JFrame)frames[0];
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Reached after any exception, or when older versions report no frames. The new JFrame is not
    // shown.
    return new JFrame();
  }
}
