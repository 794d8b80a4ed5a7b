/*
 * Shows a message in a balloon popup anchored above a point of a given component as soon as the
 * object is constructed; the object keeps no state. The two-argument form anchors at the middle of
 * the component's top edge, so a 300-pixel-wide component gives Point(150, 0).
 */
package com.talnolio.javarebel.idea.plugin.toolwindow;

import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JLabel;

public class ShowNotification {

  public ShowNotification (String message, Component position) {
    this(message,position,new Point(position.getWidth() / 2, 0));
  }

  public ShowNotification (String message, Component position, Point point) {

    JBPopupFactory factory = JBPopupFactory.getInstance();
    BalloonBuilder builder = factory.createBalloonBuilder(new JLabel(message));

    // The balloon fades out after 4000 ms. Outside clicks and frame resizing do not close it, but
    // a key press outside it does.
    Balloon balloon = builder
      .setFadeoutTime(4000)
      .setFillColor(new Color(200, 105, 103))
      .setHideOnClickOutside(false)
      .setHideOnKeyOutside(true)
      .setHideOnFrameResize(false)
      .setShowCallout(true)
      .setCloseButtonEnabled(false)
      .createBalloon();

    balloon.show(new RelativePoint(position, point), Balloon.Position.above);
  }

}
