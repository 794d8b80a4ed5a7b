/*
 * Names of the plugin's logging areas. Each string is a logger name and, through DefaultLog, part
 * of its settings keys, so renaming one leaves its stored switches behind.
 */
package com.talnolio.javarebel.idea.plugin.logger;

public interface LoggerKeys {

    String REMOTING = "Remoting";
    String REMOTING_EVENTS = "Remoting Events";

    String QUICKTOUR = "Quick tour";
    String INTELLIJ_UI = "Intellij UI";
    String NOTIFICATIONS = "Notifications";
    String STATS = "Statistics";
    String EXECUTION = "Execution";
    String SETTINGS = "Settings";
    String REBELXML = "rebel.xml";
    String DEBUGGER = "Debugger";
    String LICENSE = "License";
    String FACET = "Facet";
    String TOOLWINDOW = "Toolwindow";
}
