/*
 * Callback holding the host activity; onCreate registers one with ListenerRegistry alongside
 * FocusCallback.
 */
package com.talrivel.core;

import com.solravia.midp.api.Callback;

final class MemoryCallback implements Callback {
	
	final MidletHostActivity activity;

	MemoryCallback(MidletHostActivity activity) {
		this.activity = activity;
	}
}
