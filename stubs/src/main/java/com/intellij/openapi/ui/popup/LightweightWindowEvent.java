// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {

  private final Balloon balloon;

  public LightweightWindowEvent(Balloon balloon) {
    this.balloon = balloon;
  }

  public Balloon asBalloon() {
    return balloon;
  }
}
