/*
 * An application-level component that starts the statistics watcher thread at startup, but only
 * when the notify.achievements setting is enabled, and stops it on disposal.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;

import org.jetbrains.annotations.NotNull;

public class StatsNotificationComponent implements ApplicationComponent {
	StatsFileWatcher watcher;
	public static StatsNotificationComponent getInstance() {
        return ApplicationManager.getApplication().getComponent(StatsNotificationComponent.class);
    }

    @NotNull
    public String getComponentName() {
        return "JRebel Stats Notification";
    }

	@Override
	public void initComponent() {
		
		if(PersistentSettingsManager.getInstance().getState().isEnabled("notify.achievements")) {
			startNotificationThread();
		}
		
	}

	@Override
	public void disposeComponent() {	
		stopNotificationThread();
	}
	
	private void startNotificationThread() {
		watcher = new StatsFileWatcher();	
		watcher.start();		
	}
	
	public void stopNotificationThread() {
		// watcher stays null when achievements were disabled at startup. dispose only sets a flag,
		// so the thread ends after its current sleep and refresh.
		if(watcher != null) {
			watcher.dispose();
		}
	}



	
}
