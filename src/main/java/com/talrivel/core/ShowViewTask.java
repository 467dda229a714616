/*
 * Runnable posted by attachView that makes a MIDlet view the visible screen. It hides the soft
 * keyboard for every tracked EditText, replaces the container's only child with the view and
 * records it as currentView. It then sets the container as content on the static context and
 * requests focus for the new view.
 */
package com.talrivel.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Iterator;

final class ShowViewTask implements Runnable {
	
	private final View view;

	ShowViewTask(MidletHostActivity activity,View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		// Works through the static context, so the keyboard hiding and setContentView both target
		// the first activity.
		InputMethodManager imm = (InputMethodManager) MidletHostActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		for(Iterator i = activity.editTexts.iterator();i.hasNext();) {
			EditText box = (EditText) i.next();
			imm.hideSoftInputFromWindow(box.getWindowToken(), 0);
		}
		// The container holds at most one view after this, because the previous screen is removed
		// first.
		activity.container.removeAllViews();
		activity.container.addView(view);
		activity.currentView = view;
		FeatureManager.loadFeatures();
		MidletHostActivity.context.setContentView(activity.container); 
		FeatureManager.loadFeatures();
		// Focus is requested last, after the view has been attached to the window.
		view.requestFocus();
	}
	
	final MidletHostActivity activity;

}
