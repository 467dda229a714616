package app.render.text.font;

import b.a.a.Painter;
import b.a.a.TextStyle;

/** The game's text: the default font, in the Painter's colour. */
public final class FontRenderer {
    public static int stringWidth(String text) {
        return TextStyle.defaultStyle().stringWidth(text);
    }

    public static void drawString(Painter g, String text, int x, int y, int anchor, int color) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
