package com.talnolio.javarebel.idea.plugin.settings.misc;

import org.zeroturnaround.jrebel.client.stats.TimeAmount;

/**
 * Caches a value from pullValue and reloads it on get once it is older than the cache time. The
 * constructor loads the first value right away.
 */
public abstract class ValueCache<T> {
	
	TimeAmount cacheTime;
	volatile T value;
	volatile long last;
	
	public ValueCache(TimeAmount cacheTime) {
		this.cacheTime = cacheTime;
		refresh();
	}
	
	public synchronized T get() {
		// Strict comparison. With a 5 s cache time and last = 1000, a reload happens only when now
		// passes 6000.
		if (System.currentTimeMillis() > last + cacheTime.toMilliseconds()) {
			refresh();
		}
		return value;
	}
	
	/**
	 * Same check but with a freshness limit set by the caller, which does not change the stored
	 * cacheTime.
	 */
	public synchronized T get(TimeAmount customCacheTime) {
		if (System.currentTimeMillis() > last + customCacheTime.toMilliseconds()) {
			refresh();
		}
		return value;
	}
	
	public void refresh() {
		// The timestamp is set before pulling, so a slow pullValue counts from the start of the
		// load.
		last = System.currentTimeMillis();
		value = pullValue();
	}
	
	public abstract T pullValue();

}
