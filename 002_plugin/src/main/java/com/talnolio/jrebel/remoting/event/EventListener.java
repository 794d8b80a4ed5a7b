package com.talnolio.jrebel.remoting.event;

import com.talnolio.jrebel.remoting.net.RebelAction;

/**
 * Is told each step of a synchronisation (see com.talnolio.jrebel.remoting.Transaction).
 */
public interface EventListener {

  /**
   * Called in this order. synchronizationFinished comes last on success and on failure.
   */
  void synchronizationStarting();

  void transactionStarting();

  void transactionStarted();

  void fileAdded(RebelAction file);

  void fileUploadStarting(RebelAction file);

  /**
   * Transaction only ever passes true.
   */
  void fileUploaded(RebelAction file, boolean isSuccess);

  void commitStarting();

  void commited(boolean isSuccess);

  void rollbackStarting();

  void rolledBack(boolean isSuccess);

  void finished(boolean isSuccess);

  void synchronizationFinished();

}
