/*
 * Turns an integer into one EffectItem per decimal digit. Each item's animation type is the kind's
 * base offset plus the digit, and the items are spaced along x by the kind's spacing, either
 * left-aligned from the position or right-aligned to it.
 */
package engine.effects.impl;

import app.render.Point;

public final class DigitItem extends EffectItem{

    public static final byte[] baseOffsets = {
            10, 20, 30
    };

    public static final byte[] spacings = {
             20, 10, 20
    };
    
    
    public DigitItem() {
        super();
    }

    private DigitItem(int kind, char digit, Point position) {
        // The implicit super() leaves kind at 3, so the kind argument picks only the type base;
        // e.g. kind 1 and digit '7' give type 20 + 7 = 27.
        type = (byte)(baseOffsets[kind] + (byte)(digit - '0'));
        this.position = position;
        speed = 0;
        offsets = new short[2];
    }

    public static DigitItem[] createDigitsRight(int value, Point position) {
        String digits = String.valueOf(value);
        DigitItem[] items = new DigitItem[digits.length()];
        for (int i = 0; i < digits.length(); i++) {
            // Right-aligned: for value 42 at x 100, '4' lands at 60 and '2' at 80, so the last
            // digit ends one spacing left of x.
            Point offset = new Point(position.x - (digits.length() - i) * spacings[0], position.y);
            items[i] = new DigitItem(0, digits.charAt(i), offset);
        }
        return items;
    }

    public static DigitItem[] createDigits(int kind, int value, Point position) {
        String digits = String.valueOf(value);
        DigitItem[] items = new DigitItem[digits.length()];
        for (int i = 0; i < digits.length(); i++) {
            Point offset = new Point(position.x + spacings[kind] * i, position.y);
            items[i] = new DigitItem(kind, digits.charAt(i), offset);
        }
        return items;
    }
}
