/*
 * Callback holding the host activity; onCreate registers one with ListenerRegistry.
 */
package com.talrivel.core;

import com.solravia.midp.api.Callback;

final class FocusCallback implements Callback {
	final MidletHostActivity activity;

	FocusCallback(MidletHostActivity activity) {
		this.activity = activity;
	}
}
