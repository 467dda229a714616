/*
 * Keeps the host's callbacks in one synchronized Vector. isIdle is true only while none are
 * registered, and clear drops them all.
 */
package com.talrivel.core;

import com.solravia.midp.api.Callback;

import java.util.Vector;

/** The process-wide list of the host's callbacks. */
public final class ListenerRegistry {
    private static final Vector listeners = new Vector();

    public static boolean isIdle() {
        return listeners.isEmpty();
    }

    public static void addListener(Callback callback) {
        listeners.add(callback);
    }

    public static void clear() {
        listeners.clear();
    }
}
