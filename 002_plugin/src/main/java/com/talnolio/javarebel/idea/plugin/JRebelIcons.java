/*
 * Holds classpath paths to the plugin's icon resources and loads each one once as a Swing Icon
 * through IconLoader when the class initialises. getImage loads the same kind of resource as an
 * AWT Image with ImageIO instead, and caches the result by path in a static map.
 */
package com.talnolio.javarebel.idea.plugin;

import com.intellij.openapi.util.IconLoader;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;

public class JRebelIcons {

  private static Log log = LoggerManager.getInstance().getLogger("Intellij UI");

  public static final String icon16x16 = "/icons/jrebel.png";
  public static final String zt64x64 = "/icons/zt_64x64.png";
  public static final String zt16x16 = "/icons/zt.png";
  public static final String zt13x13 = "/icons/zt_13x13.png";
  public static final String zt32x32 = "/icons/zt_32x32.png";
  public static final String debug16x16 = "/icons/debug.png";
  public static final String debug13x13 = "/icons/debug_13x13.png";
  public static final String run16x16 = "/icons/run.png";
  public static final String run13x13 = "/icons/run_13x13.png";
  public static final String remoting = "/icons/remoting.png";

  public static Icon JREBEL_ICON_16x16 = IconLoader.getIcon(icon16x16);
  public static Icon ZT_64x64 = IconLoader.getIcon(zt64x64);
  public static Icon ZT_32x32 = IconLoader.getIcon(zt32x32);
  public static Icon ZT_16x16 = IconLoader.getIcon(zt16x16);
  public static Icon ZT_13x13 = IconLoader.getIcon(zt13x13);
  public static Icon JREBEL_RUN_ICON_16x16 = IconLoader.getIcon(run16x16);
  public static Icon JREBEL_RUN_ICON_13x13 = IconLoader.getIcon(run13x13);
  public static Icon JREBEL_DEBUG_ICON_16x16 = IconLoader.getIcon(debug16x16);
  public static Icon JREBEL_DEBUG_ICON_13x13 = IconLoader.getIcon(debug13x13);
  public static Icon CLOUD = IconLoader.getIcon(remoting);

  /**
   * The cache for getImage, keyed by the exact resource path string passed in.
   */
  public static Map<String, Image> map = new HashMap<String, Image>();

  public static Image getImage(String url) {
    Image img = map.get(url);

    // Failed loads are not cached, so a path that failed is read again on the next call.
    if (img == null){
      try {
          // A path that cannot be found gives a null URL, which ImageIO.read rejects with an
          // exception. That exception is caught and logged below, and the method returns null.
          img = ImageIO.read(JRebelIcons.class.getResource(url));
          map.put(url, img);
      } catch (Exception e) {
        log.error(e);
      }
    }

    return img;
  }
}
