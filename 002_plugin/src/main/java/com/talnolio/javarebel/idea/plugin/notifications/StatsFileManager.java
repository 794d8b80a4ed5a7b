/*
 * Holds a single, lazily created manager for the redeploy statistics file and the popup that
 * reports on it. On construction it makes sure the file exists in the JRebel properties directory,
 * reads it into a StatsFile and refreshes once. Each refresh re-reads the file and then lets the
 * popup decide whether a milestone should be shown.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.talnolio.javarebel.idea.plugin.Util;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;

import java.io.File;
import java.io.IOException;

import org.zeroturnaround.jrebel.client.stats.StatsFile;

public class StatsFileManager {

	private Log log = LoggerManager.getInstance().getLogger("Statistics");
	
	private static final String STATS_FILENAME = "javarebel.stats";
	
	/**
	 * Field initialisers run before the constructor body, so the file already exists when
	 * StatsFile opens it.
	 */
	File file = createStatsFile();
	
	private static StatsFileManager manager;
    private StatsFile stats;
	private StatsNotificationPopup popup;
	
	private StatsFileManager() {
		
		try {
			
			stats = new StatsFile(file);
			popup = new StatsNotificationPopup(stats);
			
			refresh();
		} catch (IOException e) {
			log.error(e);
		}
		
	}
	
	public static StatsFileManager getInstance() {
		if(manager == null) {
			manager = new StatsFileManager();
		}
		
		return manager;
	}
	
	private File createStatsFile() {
		final File file = new File(Util.ensureJRebelPropertiesDir(), STATS_FILENAME);
        if (!file.exists()) {
            try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return file;
	}
	
	public void refresh() throws IOException {
		stats.refresh();
		popup.run();
	}

	public StatsFile getStats() {
		return stats;
	}

	public StatsNotificationPopup getPopup() {
		return popup;
	}
}
