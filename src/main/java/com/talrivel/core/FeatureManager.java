/*
 * Keeps a static list of features. destroyFeatures logs each entry's name and casts every element
 * to NamedItem, so a non-NamedItem entry throws ClassCastException.
 */
package com.talrivel.core;

import android.util.Log;

import com.talrivel.device.NamedItem;

import java.util.Iterator;
import java.util.Vector;

public final class FeatureManager {
	
	private static Vector features = new Vector();
	
	public static void loadFeatures() {
		if (!features.isEmpty()) {
			for (Iterator i = features.iterator(); i.hasNext(); ) {
	    		Object feature = i.next();
				
			}	
		}
	}
	
	protected static void destroyFeatures() {
		if (!features.isEmpty()) {
			for (Iterator i = features.iterator(); i.hasNext(); ) {
	    		NamedItem feature = (NamedItem) i.next();
	    		Log.d("FeatureManager", feature.getName() + " has destroyed.");
			}	
		}
	}


}
