/*
 * Opens JRebel's configured log directory in the desktop file browser. The work runs on a
 * background thread instead of the Swing event thread. Errors from the desktop call are logged and
 * not rethrown.
 */
package com.talnolio.javarebel.idea.plugin.settings.listeners;

import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

public class ExploreFolderAction implements ActionListener {

	private static Log log = LoggerManager.getInstance().getLogger("Settings");
	/**
	 * Static, so all instances share one worker thread, and clicks are handled one after another
	 * in order.
	 */
	private static final Executor executor = Executors.newSingleThreadExecutor();

	public void actionPerformed(ActionEvent e) {
		executor.execute(new Runnable() {
			public void run() {
				try {
					File file = new File(JRebelConfiguration.getDefault().getLogDir());
					if (file.exists()) {
						if (file.isDirectory()) {
							Desktop.getDesktop().open(file);
						} else {
							// If the log path points to a file, its parent directory is opened
							// instead. If that parent is not a directory, nothing opens.
							file = file.getParentFile();
							if (file.isDirectory()) {
								Desktop.getDesktop().open(file);
							}
						}
					} else {
						// If the log path does not exist, the user's home directory is opened as a
						// fallback.
						file = new File(System.getProperty("user.home"));
						Desktop.getDesktop().open(file);
					}
				} catch (UnsupportedOperationException   e) {
					log.error(e);  // Desktop is not supported
				} catch (IOException e) {
					log.error(e);
				}
			}
		});
	}

}
