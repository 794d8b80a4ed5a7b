/*
 * Pairs a changed file with its operation type. JNotifyFileListener builds one of these per file
 * event and passes it to each registered FileHandler.
 */
package com.talnolio.javarebel.idea.plugin.remoting;

import com.talnolio.jrebel.remoting.net.OpType;

import java.io.File;

public class ActionPair {
  private File file;
  private OpType opType;
  
  public ActionPair(File file, OpType opType) {
    this.file = file;
    this.opType = opType;
  }
  
  public File getFile() {
    return file;
  }
  
  public OpType getOpType() {
    return opType;
  }
}
