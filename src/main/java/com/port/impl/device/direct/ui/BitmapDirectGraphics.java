package com.port.impl.device.direct.ui;

import b.a.a.Graphics;

import com.a.a.b.a.a.BitmapGraphics;
import com.cynoza.direct.ui.DirectGraphics;

/** Nokia DirectGraphics over a Graphics: ARGB polygons drawn on its bitmap. */
public final class BitmapDirectGraphics implements DirectGraphics {
    private final BitmapGraphics graphics;

    /**
     * g must be a BitmapGraphics; any other Graphics throws ClassCastException here.
     */
    public BitmapDirectGraphics(Graphics g) {
        graphics = (BitmapGraphics) g;
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int argbColor) {
        // Alpha is kept, unlike colours set through Graphics.setColor.
        graphics.fillPolygon(xPoints, yPoints, argbColor);
    }

    @Override
    public void fill(short[] bitmap, int paletteOffset, int paletteSize, int screenOffset, int screenSize, int value) {
        // nothing in this program draws short-array pixels
        throw new UnsupportedOperationException();
    }
}
