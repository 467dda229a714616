package com.talrivel.core;

import android.app.Activity;

/** Holds the activity the device services were started for until shutdown. */
public final class VirtualDeviceManager {
    public static VirtualDeviceManager device;
    private Activity activity;

    public static void initialize(Activity activity) {
        // Each call replaces the manager; device holds the latest one.
        device = new VirtualDeviceManager();
        device.activity = activity;
    }

    public void shutdown() {
        // Only the Activity is dropped; device stays set.
        activity = null;
    }
}
