/*
 * Contract for a named logger: two persisted switches (normal and debug), message methods at four
 * levels for text and throwables, and personalize for a child log with a compound name.
 */
package com.talnolio.javarebel.idea.plugin.logger;

public interface Log {

    boolean isDebugEnabled();

    boolean isEnabled();

    void setEnabled(boolean isEnabled);

    void setDebugEnabled(boolean isEnabled);

    String getName();

    void log(String string);

    void debug(String string);

    void warn(String string);

    void error(String string);

    void log(Throwable throwable);

    void debug(Throwable throwable);

    void warn(Throwable throwable);

    void error(Throwable throwable);

    Log personalize(String name);
}
