// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions in the order added; those added LAST after the others.
 */
public class DefaultActionGroup extends ActionGroup {

  private final List<AnAction> middle = new ArrayList<AnAction>();
  private final List<AnAction> last = new ArrayList<AnAction>();

  public synchronized void add(AnAction action) {
    middle.add(action);
  }

  /**
   * Anchors other than LAST are ignored, unlike IntelliJ.
   */
  public synchronized void add(AnAction action, Constraints constraints) {
    (constraints == Constraints.LAST ? last : middle).add(action);
  }

  public synchronized AnAction[] getChildren(AnActionEvent e) {
    List<AnAction> all = new ArrayList<AnAction>(middle);
    all.addAll(last);
    all.removeAll(java.util.Collections.singleton(null));
    return all.toArray(new AnAction[all.size()]);
  }
}
