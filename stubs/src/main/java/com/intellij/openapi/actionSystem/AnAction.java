// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.actionSystem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class AnAction {

  private final Presentation templatePresentation = new Presentation();

  public abstract void actionPerformed(AnActionEvent e);

  public void update(AnActionEvent e) {
  }

  public final Presentation getTemplatePresentation() {
    return templatePresentation;
  }

  /** The key strokes perform this action while the component has the focus. */
  public void registerCustomShortcutSet(ShortcutSet shortcutSet, final JComponent component) {
    for (KeyStroke stroke : shortcutSet.getKeyStrokes()) {
      String key = getClass().getName() + "@" + System.identityHashCode(this) + stroke;
      // Only while the component itself has the focus; IntelliJ also fires from its children.
      component.getInputMap(JComponent.WHEN_FOCUSED).put(stroke, key);
      component.getActionMap().put(key, new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
          AnAction.this.actionPerformed(new AnActionEvent(DataContext.EMPTY_CONTEXT, templatePresentation.clone()));
        }
      });
    }
  }
}
