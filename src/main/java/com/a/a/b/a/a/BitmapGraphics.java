/*
 * Implements MIDP drawing through an Android Canvas over one Bitmap. The constructor saves the
 * Canvas's first state as base, and reset and setClip both unwind to it. Colour is kept in two
 * Paints, one for shapes and one for text. drawRegion maps a source rectangle through a TRANS_*
 * matrix and an anchor shift.
 */
package com.a.a.b.a.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import b.a.a.Image;
import b.a.a.Graphics;
import b.a.a.Font;

/** MIDP Graphics drawing into an Android Bitmap through a Canvas. */
public final class BitmapGraphics extends Graphics {
    // x' = a*u + b*v + c*w + d*h, y' = e*u + f*v + g*w + k*h for each TRANS_* (u,v in the w x h region)
    private static final int[][] TRANSFORMS = {
        {1, 0, 0, 0, 0, 1, 0, 0}, {1, 0, 0, 0, 0, -1, 0, 1}, {-1, 0, 1, 0, 0, 1, 0, 0},
        {-1, 0, 1, 0, 0, -1, 0, 1}, {0, 1, 0, 0, 1, 0, 0, 0}, {0, -1, 0, 1, 1, 0, 0, 0},
        {0, 1, 0, 0, -1, 0, 1, 0}, {0, -1, 0, 1, -1, 0, 1, 0}};
    private final Bitmap target;
    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int base;
    private int color;

    public BitmapGraphics(Bitmap target) {
        this.target = target;
        canvas = new Canvas(target);
        // This save count is the level that reset and setClip restore to, which discards any clip
        // set since.
        base = canvas.save();
        reset();
    }

    @Override
    public void reset() {
        canvas.restoreToCount(base);
        canvas.save();
        setColor(0);
        setFont(Font.getDefaultFont());
    }

    @Override
    public void setColor(int rgb) {
        // Alpha is dropped and forced opaque, so setColor(0x80FF0000) draws solid red and getColor
        // returns 0xFF0000.
        color = rgb & 0xFFFFFF;
        paint.setColor(0xFF000000 | color);
        textPaint.setColor(0xFF000000 | color);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        // Unwinding to base first makes each clip absolute: setClip(0,0,10,10) followed by
        // setClip(5,5,10,10) clips to the second rectangle only.
        canvas.restoreToCount(base);
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }

    @Override
    public void drawImage(Image image, int x, int y, int anchor) {
        drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
    }

    @Override
    public void drawRegion(Image image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
        int[] t = TRANSFORMS[transform];
        // Transforms 4 to 7 turn the region a quarter, so the anchor uses its swapped width and
        // height.
        int tw = transform < 4 ? w : h, th = transform < 4 ? h : w;
        // RIGHT with tw = 4 at x = 100 draws from x = 96.
        x -= (anchor & 1) != 0 ? tw / 2 : (anchor & 8) != 0 ? tw : 0;
        y -= (anchor & 2) != 0 ? th / 2 : (anchor & 32) != 0 ? th : 0;
        Matrix m = new Matrix();
        // For transform 5 with w = 10 and h = 4, source point (0,0) lands at (x+4, y).
        m.setValues(new float[] {t[0], t[1], x + t[2] * w + t[3] * h, t[4], t[5], y + t[6] * w + t[7] * h, 0, 0, 1});
        canvas.save();
        canvas.concat(m);
        canvas.drawBitmap(((BitmapImage) image).getBitmap(), new Rect(srcX, srcY, srcX + w, srcY + h), new Rect(0, 0, w, h), null);
        canvas.restore();
    }

    @Override
    public void drawRGB(int[] rgb, int scanLength, int x, int y, int width, int height, boolean processAlpha) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.setPixels(rgb, 0, scanLength, 0, 0, width, height);
        // Without processAlpha, every pixel is forced opaque row by row.
        if (!processAlpha) {
            int[] row = new int[width];
            for (int j = 0; j < height; j++) {
                b.getPixels(row, 0, width, 0, j, width, 1);
                for (int i = 0; i < width; i++) row[i] |= 0xFF000000;
                b.setPixels(row, 0, width, 0, j, width, 1);
            }
        }
        canvas.drawBitmap(b, x, y, null);
        b.recycle();
    }

    @Override
    public void setFont(Font font) {
        textPaint.setTextSize(font.getPixelSize());
    }

    @Override
    public void drawString(String text, int x, int y, int anchor) {
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        float w = textPaint.measureText(text);
        float dx = (anchor & 1) != 0 ? w / 2 : (anchor & 8) != 0 ? w : 0;
        // With ascent -11 and descent 3, TOP puts the baseline at y+11 and VCENTER puts it at y+4.
        int dy = (anchor & 64) != 0 ? 0 : (anchor & 32) != 0 ? -fm.descent
            : (anchor & 2) != 0 ? -(fm.ascent + fm.descent) / 2 : -fm.ascent;
        canvas.drawText(text, x - dx, y + dy, textPaint);
    }

    /** Fills the polygon in the ARGB colour, alpha included (Nokia DirectGraphics). */
    public void fillPolygon(int[] xs, int[] ys, int argb) {
        // Needs at least one point, and ys must be at least as long as xs, since the loop follows
        // xs.length.
        Path p = new Path();
        p.moveTo(xs[0], ys[0]);
        for (int i = 1; i < xs.length; i++) p.lineTo(xs[i], ys[i]);
        p.close();
        // A separate Paint keeps the alpha of argb and leaves the shared colour untouched.
        Paint fill = new Paint();
        fill.setColor(argb);
        canvas.drawPath(p, fill);
    }
}
