package com.a.a.b.a.a;

import android.graphics.Bitmap;

import b.a.a.Graphics;

/** A mutable image, opaque white at first, drawn into through getGraphics. */
public final class EmptyImage extends BitmapImage {
    public EmptyImage(int width, int height) {
        super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        // A new bitmap starts transparent. It is filled opaque white here, as MIDP mutable images
        // start.
        bitmap.eraseColor(0xFFFFFFFF);
    }

    @Override
    public Graphics getGraphics() {
        return new BitmapGraphics(bitmap);
    }
}
