/*
 * Prints every message to standard output as "[name] text" with no level tag, so all eight methods
 * produce the same format.
 */
package com.talnolio.javarebel.idea.plugin.logger;

public class StdOutHandler implements LoggingHandler {

    @Override
    public void error(String string, Log log) {
        System.out.println(formatName(log) + " " + string);
    }

    @Override
    public void debug(String string, Log log) {
        System.out.println(formatName(log) + " " + string);
    }

    @Override
    public void warn(String string, Log log) {
        System.out.println(formatName(log) + " " + string);
    }

    @Override
    public void log(String string, Log log) {
        System.out.println(formatName(log) + " " + string);
    }

    @Override
    public void log(Throwable exception, Log log) {
        // For throwables only getMessage is printed, not the stack trace; a throwable without a
        // message prints as "null".
        System.out.println(formatName(log) + " " + exception.getMessage());
    }

    @Override
    public void warn(Throwable exception, Log log) {
        System.out.println(formatName(log) + " " + exception.getMessage());
    }

    @Override
    public void debug(Throwable exception, Log log) {
        System.out.println(formatName(log) + " " + exception.getMessage());
    }

    @Override
    public void error(Throwable exception, Log log) {
        System.out.println(formatName(log) + " " + exception.getMessage());
    }

    public String formatName(Log log) {
        // For example, a personalized log "Remoting:client" prints as "[Remoting:client]".
        return "[" + log.getName() + "]";
    }

}
