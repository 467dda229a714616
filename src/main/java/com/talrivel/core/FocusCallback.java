package com.talrivel.core;

import com.solravia.midp.api.Callback;

/**
 * Holds the activity and is registered with ListenerRegistry in onCreate.
 */
final class FocusCallback implements Callback {
	final MainActivity2 activity;

	FocusCallback(MainActivity2 activity) {
		this.activity = activity;
	}
}
