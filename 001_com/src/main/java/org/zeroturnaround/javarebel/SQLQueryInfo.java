/*
 * Records one SQL execution. Its timing, text, statement and request identifiers and the caller's
 * stack are fixed at construction, while processing time and row count start at -1 and are filled
 * in later by addProcessingInfo.
 */
package org.zeroturnaround.javarebel;

public class SQLQueryInfo {

  final long timestamp;
  final long duration;
  final String requestId;
  final String sql;
  final String statementId;
  final StackTraceElement[] stackTrace;

  volatile long processingTime;
  volatile int numRowsProcessed;

  public SQLQueryInfo(Object statement, String sql, long timestamp, long duration, StackTraceElement[] stackTrace) {
    this.timestamp = timestamp;
    this.duration = duration;
    // Ids are the hex form of an object's identity hash, so a hash of 255 gives "ff".
    this.requestId = getId(DiagnosticsInfoManagerFactory.getInstance().getRequestId());
    this.sql = sql;
    this.stackTrace = removeTopJrebelElements(stackTrace);
    this.statementId = getId(statement);
    processingTime = -1;
    numRowsProcessed = -1;
  }

  public synchronized void addProcessingInfo(long time, int numRowsProcessed) {
    this.processingTime = time;
    this.numRowsProcessed = numRowsProcessed;
  }

  /**
   * Needs at least five frames; a shorter array makes the new array size negative and throws
   * NegativeArraySizeException.
   */
  private StackTraceElement[] removeTopJrebelElements(StackTraceElement[] stackTrace) {
    // drop the top five frames belonging to the recording code itself
    StackTraceElement[] answer = new StackTraceElement[stackTrace.length-5];
    System.arraycopy(stackTrace, 5, answer, 0, stackTrace.length-5);
    return answer;
  }

  public String getId() {
    return getId(this);
  }

  private String getId(Object o) {
    return Integer.toHexString(System.identityHashCode(o));
  }
}
