package com.talnolio.jrebel.remoting.net;

import com.talnolio.jrebel.remoting.io.RebelFile;

/**
 * One change to send: a file and what happened to it.
 */
public class RebelAction {

  /**
   * Public final fields that Transaction reads directly.
   */
  public final RebelFile rebelFile;
  public final OpType opType;

  public RebelAction(RebelFile rebelFile, OpType opType) {
    this.rebelFile = rebelFile;
    this.opType = opType;
  }

  @Override
  public String toString() {
    // E.g. "fileModified /src/A.java".
    return opType + " " + rebelFile;
  }
}
