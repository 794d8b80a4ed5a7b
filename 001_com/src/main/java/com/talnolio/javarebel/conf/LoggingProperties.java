package com.talnolio.javarebel.conf;

/**
 * Interface for all the properties that are relevant for logging!
 */
public interface LoggingProperties extends RebelProperties {
	
    /**
     * use this property for the global debug enabling
     */
    String REBEL_LOG = "rebel.log";

    /**
     * enable trace logging
     */
    String REBEL_LOG_TRACE = "rebel.log.trace";

    /**
     * Sibling keys of the rebel.log family; only their names are fixed here.
     */
    String REBEL_LOG_PERF = "rebel.log.perf";
    
    String REBEL_LOG_PERF_ON_EXIT = "rebel.log.perf_on_exit";
    
    String REBEL_LOG_DUMP_STACK_TRACES = "rebel.log.dump_stack_traces";
    /**
     * dump log to stdout?
     */
    String REBEL_LOG_STDOUT = "rebel.log.stdout";
	
	String REBEL_LOG_SHOW_PLUGINS = "rebel.log.show_plugins";

    /**
     * entry example: -Drebel.loggers.off= com.talnolio.bundled.org.apache.cxf.*,com.wombat.* or -Drebel.loggers.off= *
     */
    String REBEL_LOG_NAMES_OFF = "rebel.loggers.off";

    /**
     * Keys for the error, warn, info and trace levels, alongside rebel.loggers.off and
     * rebel.loggers.debug.
     */
    String REBEL_LOG_NAMES_ERROR = "rebel.loggers.error";

    String REBEL_LOG_NAMES_WARN = "rebel.loggers.warn";

    String REBEL_LOG_NAMES_INFO = "rebel.loggers.info";

    /**
     * entry example: -Drebel.loggers.debug= com.talnolio.bundled.org.apache.cxf.*,com.wombat.* or -Drebel.loggers.debug= *
     */
    String REBEL_LOG_NAMES_DEBUG = "rebel.loggers.debug";

    String REBEL_LOG_NAMES_TRACE = "rebel.loggers.trace";
    
    /**
     * Log file path
     */
    String REBEL_LOGFILE_PATH = "rebel.log.file";
    /**
     * Enable jrebel log rolling
     */
    String REBEL_LOG_ROLLING = "rebel.log.roll";
    
    /**
     * Enable acquiring log file lock
     */
    String REBEL_LOG_LOCK = "rebel.log.lock";    

    /**
     * Enable/disable fsnotify
     */
    String REBEL_LOG_FSNOTIFY = "rebel.log.fsnotify";
    
    /**
     * Log all requests properties 
     */
    String REBEL_LOG_REQUEST = "rebel.log.request";
    
    /**
     * Regex for monitored requests
     */
    String REBEL_LOG_MONITOR_REGEX = "rebel.log.monitor.regex";    
}
