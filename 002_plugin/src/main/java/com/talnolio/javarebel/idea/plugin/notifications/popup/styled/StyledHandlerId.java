/*
 * Integer type codes that StyledBalloonFactory uses as map keys and compares against
 * PopupData.getType() to pick a styled handler.
 */
package com.talnolio.javarebel.idea.plugin.notifications.popup.styled;

public class StyledHandlerId {
  public static final int ACTIVATE_JREBEL_NOTIFICATION = 1000;
  public static final int MESSAGE_NOTIFICATION = 1001;
  public static final int LICENSE_ABOUT_TO_EXPIRE_NOTIFICATION = 1002;
  public static final int LICENSE_EXPIRED_NOTIFICATION = 1003;
  public static final int REBEL_XML_MISSING_NOTIFICATION = 1004;
  public static final int PROMOTIONAL_NOTIFICATION = 1005;
}
