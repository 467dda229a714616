/*
 * Picker handler for the MIDlet dialog. It maps the clicked index back through names to the class
 * name in midlets, stores it as selectedMidlet and loads it when autoStart is on.
 */
package com.talrivel.core;

import android.content.DialogInterface;

final class MidletSelectListener implements DialogInterface.OnClickListener {
	
	
	
	final MidletManager manager;
	
	private final String[] names;
	
	MidletSelectListener(MidletManager manager,String[] names) {
		this.manager = manager;
		this.names = names;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is an index into names, the same array shown in the dialog.
		manager.selectedMidlet = (String)manager.midlets.get(names[which]);
		if (manager.isAutoStart()) {
			manager.loadMidlet(manager.selectedMidlet);
		}
	}

}
