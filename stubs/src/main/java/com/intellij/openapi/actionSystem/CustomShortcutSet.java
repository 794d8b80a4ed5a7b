// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public class CustomShortcutSet implements ShortcutSet {

  private final KeyStroke[] keyStrokes;

  public CustomShortcutSet(KeyStroke... keyStrokes) {
    this.keyStrokes = keyStrokes.clone();
  }

  public KeyStroke[] getKeyStrokes() {
    return keyStrokes.clone();
  }
}
