package b.a.a;

import android.graphics.Paint;

import com.a.a.b.a.a.FontSizes;

/**
 * MIDP Font, measured with an Android Paint of the device's medium pixel size.
 */
public final class TextStyle {
    private static TextStyle defaultStyle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextStyle(int pixelSize) {
        paint.setTextSize(pixelSize);
    }

    public static TextStyle defaultStyle() {
        if (defaultStyle == null) {
            defaultStyle = new TextStyle(FontSizes.mediumSize);
        }
        return defaultStyle;
    }

    public int getPixelSize() {
        return (int) paint.getTextSize();
    }

    public int stringWidth(String text) {
        return (int) Math.ceil(paint.measureText(text));
    }

    public int getHeight() {
        Paint.FontMetricsInt m = paint.getFontMetricsInt();
        return m.descent - m.ascent;
    }
}
