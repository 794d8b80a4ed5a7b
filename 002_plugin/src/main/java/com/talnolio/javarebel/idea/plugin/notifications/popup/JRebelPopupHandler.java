/*
 * Turns popup data into a balloon; implementations may return null.
 */
package com.talnolio.javarebel.idea.plugin.notifications.popup;

import com.intellij.openapi.ui.popup.Balloon;
import com.talnolio.javarebel.idea.plugin.notifications.PopupData;

public interface JRebelPopupHandler {

  Balloon handle(PopupData data);
}
