// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Holds the actions the host registered from plugin.xml under their ids.
 */
public class ActionManager {

  private static final ActionManager INSTANCE = new ActionManager();

  private final Map<String, AnAction> actions = new LinkedHashMap<String, AnAction>();

  public static ActionManager getInstance() {
    return INSTANCE;
  }

  public synchronized void registerAction(String id, AnAction action) {
    actions.put(id, action);
  }

  public synchronized AnAction getAction(String id) {
    return actions.get(id);
  }

  public synchronized String getId(AnAction action) {
    for (Map.Entry<String, AnAction> entry : actions.entrySet()) {
      if (entry.getValue() == action) {
        return entry.getKey();
      }
    }
    return null;
  }

  /** The action's text: its template presentation's, else its id, else its class name. */
  public String getText(AnAction action) {
    String text = action.getTemplatePresentation().getText();
    if (text == null || text.length() == 0) {
      text = getId(action);
    }
    return text != null ? text : action.getClass().getSimpleName();
  }

  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    return new ActionToolbarImpl(group);
  }

  /** A menu of the group's enabled actions, made when the menu is created. */
  public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
    final JPopupMenu menu = new JPopupMenu();
    // Groups get a null event here; IntelliJ passes a real one.
    for (final AnAction action : group.getChildren(null)) {
      if (action instanceof Separator) {
        menu.addSeparator();
        continue;
      }
      final AnActionEvent event = new AnActionEvent(DataContext.EMPTY_CONTEXT, action.getTemplatePresentation().clone());
      action.update(event);
      if (!event.getPresentation().isVisible()) {
        continue;
      }
      // A child group becomes a plain item here; IntelliJ shows it as a submenu.
      JMenuItem item = new JMenuItem(getText(action));
      item.setEnabled(event.getPresentation().isEnabled());
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          action.actionPerformed(event);
        }
      });
      menu.add(item);
    }
    return new ActionPopupMenu() {
      public JPopupMenu getComponent() {
        return menu;
      }
    };
  }
}
