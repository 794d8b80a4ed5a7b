/*
 * Builds coloured HTML text balloons for popup data, using the IntelliJ popup factory. The host
 * creates this class as an application component. initComponent then registers the lazily created
 * static instance with PopupManager, not the host's own instance. Each make call reads the type,
 * text, link listener and fade time from the data and returns a new balloon. The caller is left to
 * show it.
 */
package com.talnolio.javarebel.idea.plugin.notifications.popup;

import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.talnolio.javarebel.idea.plugin.JRebelIcons;
import com.talnolio.javarebel.idea.plugin.notifications.PopupData;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/**
 * Process-wide singleton, created lazily. The host makes one as an application component, and it
 * registers the singleton with PopupManager when the component is initialised.
 */
public class RegularBalloonFactory implements BalloonFactory {

  public static final Color BAD_COLOR = new Color(244, 203, 193);

  public static final Color GOOD_COLOR = new Color(200, 250, 15);
  
  /**
   * Shared instance held by getFactory. Because the constructor is public, other instances can
   * also exist.
   */
  private static RegularBalloonFactory factory;

  public RegularBalloonFactory() {
  }

  /**
   * Synchronized so that concurrent first calls cannot create two instances.
   */
  public static synchronized RegularBalloonFactory getFactory() {
    if (factory == null) {
      factory = new RegularBalloonFactory();
    }
    return factory;
  }

  @Override
  public Balloon make(PopupData data) {
    // This local variable hides the static singleton field of the same name.
    JBPopupFactory factory = JBPopupFactory.getInstance();
    // Only ERROR_TYPE gets the reddish colour; every other type, including unknown ones, gets the
    // green one.
    final Color color = data.getType() == PopupData.ERROR_TYPE ? BAD_COLOR : GOOD_COLOR;

    BalloonBuilder builder = factory.createHtmlTextBalloonBuilder(data.getText(), JRebelIcons.ZT_64x64, color, data.getListener());
    // The balloon ignores outside clicks, outside keys and frame resizes, so it closes only by
    // fading out after data.getMilliseconds() or through its close button.
    Balloon popup = builder.setFadeoutTime(data.getMilliseconds()).setHideOnClickOutside(false).setHideOnKeyOutside(false).setHideOnFrameResize(false).setCloseButtonEnabled(true).setShowCallout(false).createBalloon();
    return popup;
  }

  public void initComponent() {
    PopupManager.registerFactory(getFactory());
  }

  public void disposeComponent() {
  }

  @NotNull
  public String getComponentName() {
    return getClass().getSimpleName();
  }
}
