/*
 * Connects the JRebel client to the plugin as an application component. Client error and info
 * calls go to the plugin's 'Settings' log, and configuration saves go through trigger buffers, one
 * per configuration. asyncSaveConfiguration keeps these buffers in a shared static map. When a
 * buffer fires, the configuration is saved and every Runnable queued through runInEDTAfterSave is
 * posted to the event dispatch thread. initComponent switches to the embedded agent when the
 * configured jar path does not exist, reinitialises the default configuration and fills the JVM
 * cache.
 */
package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.util.containers.HashMap;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.runner.args.DetectJVM;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerAction;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerBuffer;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;
import org.zeroturnaround.jrebel.client.spi.JRebelClientAdapter;

public class ConfigurationAdapter extends JRebelClientAdapter implements ApplicationComponent {

    private static Log log = LoggerManager.getInstance().getLogger("Settings");

    /**
     * Holds one buffer per configuration object, created on the first save request and kept
     * afterwards; every access goes through synchronized(triggers).
     */
    private static final Map<JRebelConfiguration, TriggerBuffer<?>> triggers = new HashMap<JRebelConfiguration, TriggerBuffer<?>>();

    private static final int BUF_TIME_MS = 500;

    /**
     * A single queue shared by all configurations: the next triggered save of any of them posts
     * every queued Runnable.
     */
    private final LinkedList<Runnable> runInEventDispatchList = new LinkedList<Runnable>();

    public static ConfigurationAdapter getInstance() {
        return ApplicationManager.getApplication().getComponent(ConfigurationAdapter.class);
    }

    /**
     * On trigger, this saves the config that owns the buffer. It then hands each queued Runnable to
     * the EDT and empties the queue. Removal sits in finally, so an entry that fails is logged and
     * dropped, never retried.
     */
    private TriggerAction createTriggerAction(final JRebelConfiguration config) {
        return new TriggerAction<Object>() {

            @Override
            public void onTrigger(Collection<Object> o) {
                // The save runs before the queue is drained, so queued work is posted only after
                // it returns; if save throws, the queue stays untouched.
                config.save();
                synchronized (runInEventDispatchList) {
                    Iterator<Runnable> it = runInEventDispatchList.iterator();
                    while (it.hasNext()) {
                        try {
                            Runnable e = it.next();
                            // invokeLater only posts the Runnable; it runs later on the event
                            // dispatch thread, outside this lock.
                            SwingUtilities.invokeLater(e);
                        } catch (Exception e) {
                            log.error(e);
                        } finally {
                            it.remove();
                        }
                    }
                }
            }
        };
    }

    public void asyncSaveConfiguration(JRebelConfiguration config) {
        synchronized (triggers) {
            TriggerBuffer<?> buffer = triggers.get(config);
            if (buffer == null) {
                // BUF_TIME_MS is handed to the buffer as its time in milliseconds.
                buffer = new TriggerBuffer(createTriggerAction(config), BUF_TIME_MS);
                triggers.put(config, buffer);
            }
            // Repeated calls for the same configuration reuse this buffer and only call
            // scheduleTrigger again.
            buffer.scheduleTrigger();
        }
    }

    public void error(Throwable e) {
        log.error(e);
    }

    public void error(String s) {
        log.error(s);
    }

    public void info(String s) {
        log.log(s);
    }

    /**
     * Returns the exception without throwing it; throwing is left to the caller.
     */
    public Exception newException(String f) {
        return new Exception(f);
    }

    public void initComponent() {
        ConfigurationAdapter.instance = this;
        try {
            // The existence check and the reinit share one try, so a failure in either is only
            // logged, and initJVMCache below still runs.
            File file = new File(JRebelSettingsComponent.getInstance().getRebelPath());
            if (!file.exists()) {
                JOptionPane.showMessageDialog(new JFrame(), "JRebel.jar was not found from defined path, switching to embedded JRebel.", "JRebel.jar configured to use incorrect path.",
                    JOptionPane.INFORMATION_MESSAGE);
                JRebelSettingsComponent component = JRebelSettingsComponent.getInstance();
                if (component != null) {
                    component.getState().setEmbedded(true);
                }
            }
            JRebelConfiguration.getDefault().reinit(new File(JRebelSettingsComponent.getInstance().getRebelPath()));
        } catch (Exception e) {
            log.error(e);
        }
        // After the switch to embedded: the cache's client loads the jar the settings name.
        DetectJVM.initJVMCache();
    }

    public void disposeComponent() {
    }

    @NotNull
    public String getComponentName() {

        String simpleName = ConfigurationAdapter.class.getSimpleName();
        if (simpleName == null)
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[] {"com/talnolio/javarebel/idea/plugin/settings/ConfigurationAdapter", "getComponentName"}));
        return simpleName;
    }

    /**
     * Queued work waits until some configuration's buffered save fires; nothing in this class
     * drains the queue otherwise.
     */
    public void runInEDTAfterSave(Runnable e) {
        synchronized (runInEventDispatchList) {
            runInEventDispatchList.add(e);
        }
    }
}
