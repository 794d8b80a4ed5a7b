/*
 * Callback base for TriggerBuffer. It holds the volatile scheduled flag that the buffer and its
 * worker thread share to tell whether a run is pending; onTrigger receives the buffered data.
 */
package com.talnolio.javarebel.idea.plugin.settings.misc;

import java.util.Collection;

public abstract class TriggerAction<T> {

	private volatile boolean scheduled;
	
	protected void setScheduled(boolean scheduled) {
		this.scheduled = scheduled;
	}
	
	protected boolean getScheduled() {
		return scheduled;
	}

	public abstract void onTrigger(Collection<T> data);
	
}
