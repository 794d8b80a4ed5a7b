package com.talnolio.javarebel.util.monitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-thread re-entrancy counter: active while the current thread has entered more often than it
 * has exited.
 */
public class CountingMonitor {

  /**
   * saved is a stack, so nested saveAndExit/restoreAndEnter pairs restore in reverse order.
   */
  private static class State {
    int level;
    final List<Integer> saved = new ArrayList<Integer>();
  }

  private final ThreadLocal<State> state = new ThreadLocal<State>() {
    @Override
    protected State initialValue() {
      return new State();
    }
  };

  public boolean isActive() {
    return state.get().level > 0;
  }

  public void enter() {
    state.get().level++;
  }

  public void exit() {
    state.get().level--;
  }

  public int level() {
    return state.get().level;
  }

  public void enter(int levels) {
    state.get().level += levels;
  }

  public void exit(int levels) {
    state.get().level -= levels;
  }

  /**
   * Leaves the monitor completely, remembering the level for restoreAndEnter.
   */
  public void saveAndExit() {
    State s = state.get();
    s.saved.add(s.level);
    s.level = 0;
  }

  public void restoreAndEnter() {
    State s = state.get();
    // This must follow a saveAndExit on the same thread; with nothing saved it throws
    // IndexOutOfBoundsException. Any level reached since the save is overwritten.
    s.level = s.saved.remove(s.saved.size() - 1);
  }
}
