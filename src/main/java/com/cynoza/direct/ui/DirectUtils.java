/*
 * Keeps one DirectGraphics per Graphics object in a static map. The first call for a given
 * Graphics creates a BitmapDirectGraphics wrapper and stores it, and later calls return that same
 * wrapper.
 */
package com.cynoza.direct.ui;

import android.util.Log;

import b.a.a.Graphics;

import java.util.HashMap;

public final class DirectUtils {
    private static final HashMap instances = new HashMap();

    // 通过Graphics的类实例（Graphics）获得一个DirectGraphics的实例
    public static DirectGraphics getDirectGraphics(Graphics g) {
        if (instances.containsKey(g)) {
            return (DirectGraphics) instances.get(g);
        } else {
            DirectGraphics result = new com.port.impl.device.direct.ui.BitmapDirectGraphics(g);
            instances.put(g, result);
            Log.d("DirectUtils", "Create a new Nokia DirectUtils.");
            return result;
        }
    }
}
