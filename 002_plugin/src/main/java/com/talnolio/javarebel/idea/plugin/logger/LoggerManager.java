/*
 * A single process-wide registry of named logs and of the handlers that messages go to. DefaultLog
 * forwards every message here. The manager drops the message unless the log's relevant switch is
 * on, and otherwise passes it to each handler in list order. The handler list starts with one
 * FileHandler, and more can be added or removed.
 */
package com.talnolio.javarebel.idea.plugin.logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class LoggerManager {

    private Collection<LoggingHandler> handlers;

    /**
     * Holds one Log per name, created on the first getLogger call; later calls with the same name
     * return that same instance.
     */
    private Map<String, Log> logs = new HashMap<String, Log>();

    private static LoggerManager manager = new LoggerManager();

    public static LoggerManager getInstance() {
        return manager;
    }

    public Collection<Log> getLogs() {
        // Returns a copy, so callers iterate a snapshot that is unaffected by logs registered
        // later.
        return new LinkedList<Log>(logs.values());
    }

    private LoggerManager() {
        handlers = new LinkedList<LoggingHandler>();
        // Created while the static singleton is built, so the log file is opened and its writer
        // thread started the first time LoggerManager is used.
        handlers.add(new FileHandler());
    }

    public Collection<LoggingHandler> getHandlers() {
        return new ArrayList<LoggingHandler>(handlers);
    }

    /**
     * Synchronized so two threads asking for a new name at once cannot create two DefaultLogs for
     * it.
     */
    public synchronized Log getLogger(String name) {
        Log l = logs.get(name);
        if (l == null) {
            l = new DefaultLog(name, this);
            logs.put(name, l);
        }
        return l;
    }

    public void addHandler(LoggingHandler h) {
        handlers.add(h);
    }

    public void removeHandler(LoggingHandler h) {
        handlers.remove(h);
    }

    /**
     * Info, warn and error messages are gated on isEnabled.
     */
    public void log(String string, Log log) {
        if (log.isEnabled()) {
            for (LoggingHandler h : handlers) {
                h.log(string, log);
            }
        }
    }

    /**
     * Debug messages check only isDebugEnabled, so they pass even when the normal switch is off.
     */
    public void debug(String string, Log log) {
        if (log.isDebugEnabled()) {
            for (LoggingHandler h : handlers) {
                h.debug(string, log);
            }
        }
    }

    public void warn(String string, Log log) {
        if (log.isEnabled()) {
            for (LoggingHandler h : handlers) {
                h.warn(string, log);
            }
        }
    }

    public void error(String string, Log log) {
        if (log.isEnabled()) {
            for (LoggingHandler h : handlers) {
                h.error(string, log);
            }
        }
    }

    public void log(Throwable throwable, Log log) {
        if (log.isEnabled()) {
            for (LoggingHandler h : handlers) {
                h.log(throwable, log);
            }
        }
    }

    public void debug(Throwable throwable, Log log) {
        if (log.isDebugEnabled()) {
            for (LoggingHandler h : handlers) {
                h.debug(throwable, log);
            }
        }
    }

    public void warn(Throwable throwable, Log log) {
        if (log.isEnabled()) {
            for (LoggingHandler h : handlers) {
                h.warn(throwable, log);
            }
        }
    }

    public void error(Throwable throwable, Log log) {
        if (log.isEnabled()) {
            for (LoggingHandler h : handlers) {
                h.error(throwable, log);
            }
        }
    }
}
