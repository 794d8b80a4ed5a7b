/*
 * A named log that stores its on/off and debug switches in the plugin's persistent settings and
 * forwards each message to a LoggerManager. The manager checks those switches and passes the
 * message to its handlers. personalize gives a child log that shares the parent's settings keys
 * and manager but reports the name "parent:child".
 */
package com.talnolio.javarebel.idea.plugin.logger;

import com.talnolio.javarebel.idea.plugin.notifications.PersistentSettingsManager;

public class DefaultLog implements Log {

    private final String name;

    /**
     * The settings keys come from the name: for "Remoting" they are "Log.Remoting" and
     * "Log.Remoting.debug". The normal and debug switches are therefore stored under separate
     * keys.
     */
    private final String logSaveKey;
    private final String debugLogSaveKey;

    private LoggerManager manager;

    public DefaultLog(String name, LoggerManager loggerManager) {
        manager = loggerManager;
        this.name = name;
        logSaveKey = "Log." + name;
        debugLogSaveKey = logSaveKey + ".debug";
    }

    @Override
    public boolean isDebugEnabled() {
        // The settings are queried on every call rather than held in a field, so a switch written
        // through setDebugEnabled applies to the next message.
        return PersistentSettingsManager.getInstance().getState().reversed().isEnabled(debugLogSaveKey);
    }

    @Override
    public boolean isEnabled() {
        return PersistentSettingsManager.getInstance().getState().reversed().isEnabled(logSaveKey);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        PersistentSettingsManager.getInstance().getState().reversed().set(logSaveKey, isEnabled);
    }

    @Override
    public void setDebugEnabled(boolean isEnabled) {
        PersistentSettingsManager.getInstance().getState().reversed().set(debugLogSaveKey, isEnabled);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void log(String string) {
        // Passes instance() rather than this, so a subclass decides which Log the manager checks
        // the switches on and which name the handlers print.
        manager.log(string, instance());
    }

    @Override
    public void debug(String string) {
        manager.debug(string, instance());
    }

    @Override
    public void warn(String string) {
        manager.warn(string, instance());
    }

    @Override
    public void error(String string) {
        manager.error(string, instance());
    }

    @Override
    public void log(Throwable throwable) {
        manager.log(throwable, instance());
    }

    @Override
    public void debug(Throwable throwable) {
        manager.debug(throwable, instance());
    }

    @Override
    public void warn(Throwable throwable) {
        manager.warn(throwable, instance());
    }

    @Override
    public void error(Throwable throwable) {
        manager.error(throwable, instance());
    }

    protected Log instance() {
        return this;
    }

    @Override
    public Log personalize(String name) {
        // The child is built with the parent's name, so its settings keys are the parent's and
        // switching either one switches both. The child is not put into LoggerManager's map, so it
        // never appears in the settings panel.
        return new PersonalizedLog(name, this.name, manager);
    }

    private class PersonalizedLog extends DefaultLog {

        private String name;

        public PersonalizedLog(String name, String parentName, LoggerManager loggerManager) {
            super(parentName, loggerManager);
            this.name = name;
        }

        @Override
        public String getName() {
            // For example, parent "Remoting" and child "client" give "Remoting:client", which the
            // handlers print as the log name.
            return super.getName() + ":" + name;
        }

        @Override
        protected Log instance() {
            return super.instance();
        }
    }
}
