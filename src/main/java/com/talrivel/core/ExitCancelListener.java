/*
 * Negative-button handler of the exit dialog: it dismisses the dialog and clears exitDialogShown
 * so showExitDialog can build a new one later.
 */
package com.talrivel.core;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {
	
	final MidletHostActivity activity;

	ExitCancelListener(MidletHostActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.exitDialogShown = false;
	}
}
