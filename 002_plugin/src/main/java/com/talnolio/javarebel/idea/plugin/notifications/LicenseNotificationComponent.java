/*
 * Application-level component that runs a license check in the background at startup when the
 * stored settings enable notifications. Checks are queued on one single-thread executor, so
 * LicenseWatcher runs never overlap and run in submission order.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettings;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class LicenseNotificationComponent implements ApplicationComponent {
	/**
	 * The watcher can block for a long time waiting for a project to open, so it runs on this
	 * worker thread instead of the caller's thread.
	 */
	private Executor exec = Executors.newSingleThreadExecutor();

    public static LicenseNotificationComponent getInstance() {
        return ApplicationManager.getApplication().getComponent(LicenseNotificationComponent.class);
    }

	public void initComponent() {
        checkLicense(JRebelSettingsComponent.getInstance().getState());
	}

	public void disposeComponent() {
	}

	@NotNull
	public String getComponentName() {
		return "JRebel License Notifications";
	}

    /**
     * Callable with any settings object; when notifications are turned off in those settings,
     * nothing is scheduled.
     */
    public void checkLicense(JRebelSettings settings) {
        if (settings.getNotifications()) {
            checkLicense();
        }
    }

    private void checkLicense() {
        exec.execute(new LicenseWatcher());
    }
}
