// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.ide.wizard;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * One page of a wizard. Steps name each other by id; a step whose next id is null is the last.
 */
public abstract class AbstractWizardStepEx {

  /**
   * How the wizard leaves a step.
   */
  protected enum CommitType {
    Prev, Next, Finish
  }

  public interface Listener {
    void stateChanged();

    void doNextAction();
  }

  private final String title;
  private final List<Listener> listeners = new ArrayList<Listener>();

  public AbstractWizardStepEx(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public void addStepListener(Listener listener) {
    listeners.add(listener);
  }

  protected void fireStateChanged() {
    for (Listener listener : new ArrayList<Listener>(listeners)) {
      listener.stateChanged();
    }
  }

  public Icon getIcon() {
    return null;
  }

  /** Called each time the wizard shows this step. */
  public void _init() {
  }

  public abstract JComponent getComponent();

  public abstract Object getStepId();

  public abstract Object getNextStepId();

  public abstract Object getPreviousStepId();

  public abstract boolean isComplete();

  public abstract void commit(CommitType commitType) throws CommitStepException;

  public abstract JComponent getPreferredFocusedComponent();
}
