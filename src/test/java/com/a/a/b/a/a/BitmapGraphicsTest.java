/*
 * Draws a two-pixel red and blue region onto a white 4x4 image three times, with different
 * transforms, anchors and a clip, and then compares all sixteen pixels.
 */
package com.a.a.b.a.a;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;

import b.a.a.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapGraphicsTest {
    private static final int R = 0xFFFF0000, B = 0xFF0000FF, W = 0xFFFFFFFF;

    @Test
    public void drawRegionTransformsAndAnchors() {
        BitmapImage pair = new BitmapImage(Bitmap.createBitmap(new int[] {R, B}, 2, 1, Bitmap.Config.ARGB_8888));
        EmptyImage target = new EmptyImage(4, 4);
        Graphics g = target.getGraphics();
        g.drawRegion(pair, 0, 0, 2, 1, 5, 4, 4, 8 | 32); // ROT90, RIGHT|BOTTOM: a column at x 3, y 2..3
        g.drawRegion(pair, 0, 0, 2, 1, 2, 0, 0, 0);      // MIRROR at the top left
        g.setClip(0, 0, 1, 4);
        g.drawRegion(pair, 0, 0, 2, 1, 0, 0, 1, 0);      // clipped to x 0
        int[] px = new int[16];
        target.getRGB(px, 4, 0, 4, 4);
        // Row 0 is B R from the mirrored copy. Row 1 starts with R because the clip keeps only x 0
        // of the third draw. The rotated column puts R at (3,2) and B at (3,3).
        assertArrayEquals(new int[] {B, R, W, W, R, W, W, W, W, W, W, R, W, W, W, B}, px);
    }
}
