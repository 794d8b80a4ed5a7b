/*
 * Holds sixteen public static final constants, fourteen strings and two ints, naming property
 * keys, file and folder names and two numeric settings for use elsewhere in the plugin. The class
 * has no methods or state.
 */
package com.talnolio.javarebel.idea.plugin.settings;

public class Constants {

    public static final String JREBEL_PROPERTIES = "jrebel.properties";
    public static final String REBEL_STATS_TIME = "rebel.stats.time";
    public static final String DEFAULT_LOGFILE_NAME = "jrebel.log";
    /**
     * The standard Java system property key for the user's home directory.
     */
    public static final String USER_HOME = "user.home";
    public static final String JREBEL_DIRECTORY = ".jrebel";
    public static final String REBEL_XML = "rebel.xml";
    public static final String REBEL_REMOTE_XML = "rebel-remote.xml";
    public static final int SYNCBUFFER_WAIT_TIME_MS = 200;
    public static final int DEFAULT_REDEPLOY_TIME = 146;
    /**
     * This key and the other 'rebel.intellij.' keys below share one prefix, which sets them apart
     * from the plain file names and the 'notify.' keys.
     */
    public static final String IGNORE_IDEA_LICENSE_CHECK = "rebel.intellij.ignore.license";
    public static final String IDEA_LOG = "rebel.intellij.log";
    public static final String DISABLE_REINIT_REMOTING_ON_REBELXML_CHANGE = "rebel.intellij.remoting_reinit_listener";
    public static final String NOTIFY_ACHIEVEMENTS_KEY = "notify.achievements";
    public static final String NOTIFY_JREBEL_FAIL_KEY = "notify.jrebel.fail";
    public static final String REBEL_INTELLIJ_STRUCTWINDOW = "rebel.intellij.structwindow";
    public static final String REBEL_INTELLIJ_NOTIFICATIONS_OFF = "rebel.intellij.notifications.off";
}
