package com.talrivel.core;

import com.solravia.midp.api.Callback;

/**
 * Holds the activity and is registered with ListenerRegistry in onCreate.
 */
final class MemoryCallback implements Callback {
	
	final MainActivity2 activity;

	MemoryCallback(MainActivity2 activity) {
		this.activity = activity;
	}
}
