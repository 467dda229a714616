/*
 * Wraps a Bitmap as an image that cannot be drawn into. EmptyImage adds a Graphics, and
 * BitmapGraphics reads getBitmap to draw it.
 */
package com.a.a.b.a.a;

import android.graphics.Bitmap;

import b.a.a.Image;
import b.a.a.Graphics;

/** An immutable image over an Android Bitmap. */
public class BitmapImage extends Image {
    protected final Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Graphics getGraphics() {
        throw new IllegalStateException("immutable image");
    }

    @Override
    public final int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public final int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public final void getRGB(int[] rgb, int scanLength, int y, int width, int height) {
        // Rows start at column 0 and fill rgb from index 0, with scanLength entries between rows.
        bitmap.getPixels(rgb, 0, scanLength, 0, y, width, height);
    }
}
