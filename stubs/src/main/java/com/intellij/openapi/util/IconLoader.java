// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.util;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons from the class path; the host has no icons of its own.
 */
public class IconLoader {

  /** Null when there is no such resource. */
  public static Icon findIcon(String path) {
    URL url = IconLoader.class.getResource(path);
    if (url == null && Thread.currentThread().getContextClassLoader() != null) {
      url = Thread.currentThread().getContextClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
    }
    return url == null ? null : new ImageIcon(url);
  }

  /** An empty 16x16 icon when there is no such resource. */
  public static Icon getIcon(String path) {
    Icon icon = findIcon(path);
    return icon != null ? icon : new Icon() {
      public void paintIcon(Component c, Graphics g, int x, int y) {
      }

      public int getIconWidth() {
        return 16;
      }

      public int getIconHeight() {
        return 16;
      }
    };
  }

  /** The icon drawn half transparent. */
  public static Icon getDisabledIcon(final Icon icon) {
    return icon == null ? null : new Icon() {
      public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        icon.paintIcon(c, g2, x, y);
        g2.dispose();
      }

      public int getIconWidth() {
        return icon.getIconWidth();
      }

      public int getIconHeight() {
        return icon.getIconHeight();
      }
    };
  }
}
