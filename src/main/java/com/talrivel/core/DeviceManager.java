/*
 * Creates the process-wide Device and configures it from the bin/device.bin asset.
 * MidletHostActivity.onCreate calls loadDevice, and later code such as MidletManager and
 * StateHolder reaches the device through the static field.
 */
package com.talrivel.core;

import android.app.Activity;
import android.util.Log;

import com.talrivel.device.Device;
import com.a.a.b.a.MidpDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class DeviceManager {
	
	/**
	 * Set by loadDevice; read directly by other classes, so it is null until loadDevice runs.
	 */
	public static Device device;
	
	private static String deviceName;
	
	/**
	 * Works in two steps: build a MidpDevice reflectively, then load bin/device.bin as
	 * java.util.Properties and pass them to applyProperties.
	 */
	public static final Device loadDevice(Activity activity) {
		if (deviceName == null) {
			deviceName = "MIDPDevice";
		}
		try {
			// If instantiation fails, the exception is only logged, and device keeps its previous
			// value.
			device = MidpDevice.class.newInstance();
		} catch (IllegalAccessException iae) {
			Log.w("DeviceManager", iae.toString());
			iae.printStackTrace();
		} catch (InstantiationException ie) {
			Log.w("DeviceManager", ie.toString());
			ie.printStackTrace();
		}
		// If the asset cannot be opened or read, the IOException is logged and extra stays empty,
		// so applyProperties still runs with no entries.
		Properties extra = new Properties();
		try {
			InputStream newInput = null;
			// Prefers the resources held by MidletHostActivity and falls back to the given activity's
			// assets.
			if (MidletHostActivity.getAppResources() != null) {
				newInput = MidletHostActivity.getAppResources().getAssets().open("bin/device.bin");
			} else {
				newInput = activity.getAssets().open("bin/device.bin");
			}
			if (newInput != null) {
				extra.load(newInput);
				newInput.close();
			}
		} catch (IOException ie) {
			Log.w("DeviceManager", ie.toString());
			ie.printStackTrace();		
		}
		device.applyProperties(extra);
		return device;		
	}

	

}
