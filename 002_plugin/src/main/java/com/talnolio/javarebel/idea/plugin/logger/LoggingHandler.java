/*
 * A destination for messages LoggerManager has already filtered; each method gets the text or
 * throwable together with the Log it came from, which supplies the name.
 */
package com.talnolio.javarebel.idea.plugin.logger;

public interface LoggingHandler {

    void error(String string, Log log);

    void debug(String string, Log log);

    void warn(String string, Log log);

    void log(String string, Log log);

    void log(Throwable throwable, Log log);

    void warn(Throwable throwable, Log log);

    void debug(Throwable throwable, Log log);

    void error(Throwable throwable, Log log);
}
