package com.talnolio.javarebel.idea.plugin.remoting.exceptions;

/**
 * A synchronization was asked for while no change is pending; it has already been reported.
 */
public class NothingToSynchronizeException extends Exception {

  /**
   * SynchronizationService catches this and drops it, so this message is never shown there.
   */
  public NothingToSynchronizeException() {
    super("Nothing to synchronize");
  }
}
