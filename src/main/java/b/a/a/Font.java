/*
 * Measures MIDP text with an anti-aliased Android Paint sized in pixels. The default font is built
 * on first request from FontSizes.mediumSize, so a later change to that size is not picked up.
 */
package b.a.a;

import android.graphics.Paint;

import com.a.a.b.a.a.FontSizes;

/**
 * MIDP Font, measured with an Android Paint of the device's medium pixel size.
 */
public final class Font {
    private static Font defaultFont;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Font(int pixelSize) {
        paint.setTextSize(pixelSize);
    }

    public static Font getDefaultFont() {
        if (defaultFont == null) {
            defaultFont = new Font(FontSizes.mediumSize);
        }
        return defaultFont;
    }

    public int getPixelSize() {
        return (int) paint.getTextSize();
    }

    public int stringWidth(String text) {
        return (int) Math.ceil(paint.measureText(text));
    }

    public int getHeight() {
        Paint.FontMetricsInt m = paint.getFontMetricsInt();
        // Ascent is negative above the baseline, so an ascent of -11 and a descent of 3 give a
        // height of 14.
        return m.descent - m.ascent;
    }
}
