// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.BalloonImpl;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Collects a balloon's settings; the host honours the content, title, fill colour, fade-out time
 * and close button.
 */
public class BalloonBuilder {

  private final JComponent content;
  private final String title;
  private Color fillColor;
  private long fadeoutTime;
  private boolean closeButtonEnabled;

  public BalloonBuilder(JComponent content, String title) {
    this.content = content;
    this.title = title;
  }

  public BalloonBuilder setFillColor(Color color) {
    fillColor = color;
    return this;
  }

  public BalloonBuilder setFadeoutTime(long fadeoutTime) {
    this.fadeoutTime = fadeoutTime;
    return this;
  }

  public BalloonBuilder setCloseButtonEnabled(boolean enabled) {
    closeButtonEnabled = enabled;
    return this;
  }

  /**
   * These settings are ignored here; IntelliJ applies each to the balloon.
   */
  public BalloonBuilder setHideOnClickOutside(boolean hide) {
    return this;
  }

  public BalloonBuilder setHideOnKeyOutside(boolean hide) {
    return this;
  }

  public BalloonBuilder setHideOnFrameResize(boolean hide) {
    return this;
  }

  public BalloonBuilder setShowCallout(boolean show) {
    return this;
  }

  public BalloonBuilder setShadow(boolean shadow) {
    return this;
  }

  public BalloonBuilder setDialogMode(boolean dialogMode) {
    return this;
  }

  public Balloon createBalloon() {
    return new BalloonImpl(content, title, fillColor, fadeoutTime, closeButtonEnabled);
  }
}
