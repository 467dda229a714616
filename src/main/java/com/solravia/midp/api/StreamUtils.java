package com.solravia.midp.api;

import com.talrivel.core.DeviceManager;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
    /** The asset through the device's name rules, or null. */
    public static InputStream openAsset(String name) {
        try {
            return DeviceManager.device.openStream(name);
        } catch (IOException e) {
            // Any IOException becomes null, so callers cannot tell a missing asset from an
            // unreadable one.
            return null;
        }
    }
}
