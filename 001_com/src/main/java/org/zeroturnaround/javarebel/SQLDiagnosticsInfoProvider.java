package org.zeroturnaround.javarebel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides diagnostics information on the database calls made within
 * the monitored requests. The recorded records are stored in-memory. The SQL
 * queries appear as "query" entries, each with an "id" uniquely identifying the
 * query, and contain further name-value pairs describing it.
 */
public class SQLDiagnosticsInfoProvider implements DiagnosticsInfoProvider {

  /**
   * Identifier of this provider and of the root node it returns.
   */
  public static final String ID = "SqlQueries";

  /** This object registers itself as a diagnostics info provider. */
  private static final SQLDiagnosticsInfoProvider provider = new SQLDiagnosticsInfoProvider();

  /** List of the SQL queries executed. */
  private final List queries = new ArrayList();

  /** Register the provider for further access. */
  static {
    // Registration happens once, when the class is first initialised, so registerSqlQuery also
    // triggers it.
    DiagnosticsInfoManagerFactory.getInstance().addDiagnosticsInfoProvider(provider);
  }

  public String getId() {
    return ID;
  }

  public DiagnosticsInfo getDiagnosticsInfo(String[] requestParams) {
    // The request id is expected at index 1; fewer than two params throws
    // ArrayIndexOutOfBoundsException.
    String requestId = requestParams[1];
    DiagnosticsInfo answer = new DiagnosticsInfo(ID);

    // Locks the same object as registerSqlQuery, so the list cannot change while it is scanned.
    synchronized(this) {
      for (Iterator iter = queries.iterator(); iter.hasNext();) {
        SQLQueryInfo q = (SQLQueryInfo)iter.next();
        if (requestId.equals(q.requestId)) {
          // Holding the query's lock keeps processingTime and numRowsProcessed consistent with
          // each other, matching the synchronized addProcessingInfo.
          synchronized(q) {
            DiagnosticsInfo query = new DiagnosticsInfo("query");
            query.addChild(new DiagnosticsInfo("id", q.getId()));
            query.addChild(new DiagnosticsInfo("timestamp", q.timestamp));
            query.addChild(new DiagnosticsInfo("requestId", q.requestId));
            query.addChild(new DiagnosticsInfo("sql", q.sql));
            query.addChild(new DiagnosticsInfo("duration", q.duration));
            // Passes a List, which goes through the Number-free Collection constructor and becomes
            // children of this node.
            query.addChild(new DiagnosticsInfo("stackTrace", getStackTrace(q.stackTrace)));
            query.addChild(new DiagnosticsInfo("statementId", q.statementId));
            query.addChild(new DiagnosticsInfo("processingTime", q.processingTime));
            query.addChild(new DiagnosticsInfo("numRowsProcessed", q.numRowsProcessed));
            answer.addChild(query);
          }
        }
      }
    }

    return answer;
  }

  private List getStackTrace(StackTraceElement[] stack) {
    List result = new ArrayList();
    for (int i = 0; i < stack.length; i++) {
      StackTraceElement e = stack[i];
      DiagnosticsInfo ex = new DiagnosticsInfo("stack");
      ex.addChild(new DiagnosticsInfo("class", e.getClassName()));
      ex.addChild(new DiagnosticsInfo("method", e.getMethodName()));
      // Unknown line numbers come out as negative values from the JVM.
      ex.addChild(new DiagnosticsInfo("line", Integer.toString(e.getLineNumber())));
      ex.addChild(new DiagnosticsInfo("file", e.getFileName()));
      result.add(ex);
    }
    return result;
  }

  /**
   * Register an SQL query.
   *
   * @param statement
   *      statement object used for executing the query
   * @param query
   *      SQL to be executed
   * @param startTime
   *      timestamp of the execution start of the query
   * @param duration
   *      duration of the execution of the query
   * @return the registered query info
   */
  public static SQLQueryInfo registerSqlQuery(Object statement, String query, long startTime, long duration) {
    SQLQueryInfo info;
    // All recording shares one lock with the reading side.
    synchronized(provider) {
      info = new SQLQueryInfo(statement, query, startTime, duration, Thread.currentThread().getStackTrace());
      provider.queries.add(info);
      // Keeps at most 200 queries; the oldest entry is evicted first, and removal from the list
      // front copies the rest.
      if(provider.queries.size() > 200) {
        provider.queries.remove(0);
      }
    }
    return info;
  }
}
