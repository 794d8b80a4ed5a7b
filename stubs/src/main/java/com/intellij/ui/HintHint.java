// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ui;

public class HintHint {

  private boolean awtTooltip;

  public HintHint setAwtTooltip(boolean awtTooltip) {
    this.awtTooltip = awtTooltip;
    return this;
  }
}
