package app.render.text.font;

import b.a.a.Graphics;
import b.a.a.Font;

/** The game's text: the default font, in the Graphics's colour. */
public final class FontRenderer {
    public static int stringWidth(String text) {
        return Font.getDefaultFont().stringWidth(text);
    }

    /**
     * Leaves the colour set on g after drawing.
     */
    public static void drawString(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
