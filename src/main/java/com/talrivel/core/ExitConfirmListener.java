/*
 * Positive-button handler of the exit dialog. It destroys the current MIDlet through the manager
 * and then calls release, which shuts the devices down and exits the process. Any other button
 * value is ignored.
 */
package com.talrivel.core;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
	
	final MidletHostActivity activity;

	ExitConfirmListener(MidletHostActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// BUTTON1 is the legacy constant for the positive button.
		if (DialogInterface.BUTTON1 == which) {
			activity.manager.destroyApp();
			activity.release();
		}
	}
}
