/*
 * Logs each remoting lifecycle event to the "Remoting Events" logger with an [EVENT] prefix.
 * Upload events log the file's source path rather than the whole action. The success flags passed
 * to the upload, commit, rollback and finish callbacks do not appear in the messages.
 */
package com.talnolio.javarebel.idea.plugin.remoting;

import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.jrebel.remoting.event.EventListener;
import com.talnolio.jrebel.remoting.io.RebelFile;
import com.talnolio.jrebel.remoting.net.RebelAction;

public class Listener implements EventListener {
  private Log log = LoggerManager.getInstance().getLogger("Remoting Events");
  
  public void transactionStarting() {
    log.log("[EVENT] TransactionStarting");
  }

  public void transactionStarted() {
    log.log("[EVENT] Transaction started");
  }

  public void fileAdded(RebelAction file) {
    log.log("[EVENT] File added: " + file);
  }

  public void fileUploadStarting(RebelAction file) {
    log.log("[EVENT] fileUpload starting: " + getFilePath(file.rebelFile));
  }

  public void fileUploaded(RebelAction file, boolean isSuccess) {
    log.log("[EVENT] fileUploaded: " + getFilePath(file.rebelFile));
  }

  public void commitStarting() {
    log.log("[EVENT] commitStarting");
  }

  public void commited(boolean isSuccess) {
    log.log("[EVENT] commited");
  }

  public void rollbackStarting() {
    log.log("[EVENT] rollbackStarting");
  }

  public void rolledBack(boolean isSuccess) {
    log.log("[EVENT] Rolled back");
  }

  public void finished(boolean isSuccess) {
    log.log("[EVENT] finished!");
  }

  public void synchronizationStarting() {
    log.log("[EVENT] Starting sync");
  }

  public void synchronizationFinished() {
    log.log("[EVENT] sync finished");
  }
  
  /**
   * Returns null instead of throwing when the RebelFile or its source is null, so a logging call
   * never breaks event handling; the message then reads "null".
   */
  private String getFilePath(RebelFile file) {
    try {
      return file.getSource().getPath();
    } catch (NullPointerException e) {
      return null;
    }
  }
}
