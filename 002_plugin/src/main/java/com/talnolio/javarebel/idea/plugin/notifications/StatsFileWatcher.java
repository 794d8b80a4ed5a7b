/*
 * A background thread that re-reads the statistics file through StatsFileManager every ten
 * seconds, until dispose is called or the thread is interrupted.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;

import java.io.IOException;

public class StatsFileWatcher extends Thread {

    private Log log = LoggerManager.getInstance().getLogger("Statistics");
	
    private static final long UPDATE_INTERVAL = 10000L;
    
    private volatile boolean disposed = false;

	@Override
    public void run() {
    	runNotificationLogic();
    }
    
    private void runNotificationLogic() {
    	while(!disposed) {
    		try {
				Thread.sleep(UPDATE_INTERVAL);
				StatsFileManager.getInstance().refresh();
			} catch (InterruptedException e) {
				disposed = true;
				currentThread().interrupt();
			} catch (IOException e) {
				log.error(e);
			}
    	}
    }

    public final synchronized void dispose() {
        disposed = true;
    }	
}
