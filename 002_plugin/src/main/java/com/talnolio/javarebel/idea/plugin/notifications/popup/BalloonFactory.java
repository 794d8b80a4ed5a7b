package com.talnolio.javarebel.idea.plugin.notifications.popup;

import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.ui.popup.Balloon;
import com.talnolio.javarebel.idea.plugin.notifications.PopupData;

/**
 * A factory to make balloons.
 */
public interface BalloonFactory extends ApplicationComponent {

  /**
   * Makes a balloon from the given popup data.
   * @param data the object containing data
   * @return the created balloon object.
   */
  Balloon make(PopupData data);

}
