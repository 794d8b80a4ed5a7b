// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.actionSystem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The actions by id, as the host registered them from plugin.xml.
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

  /** Null when no action has that id. */
  public synchronized AnAction getAction(String id) {
    return actions.get(id);
  }
}
