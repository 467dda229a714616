package com.cynoza.direct.ui;

/**
 * Nokia DirectGraphics: drawing on int and short arrays, obtained per Graphics through
 * DirectUtils.getDirectGraphics.
 */
public interface DirectGraphics {
    void fillPolygon(int[] xPoints, int[] yPoints, int argbColor);

    /**
     * Declared here, but BitmapDirectGraphics throws for it.
     */
    void fill(short[] bitmap, int paletteOffset, int paletteSize, int screenOffset, int screenSize, int value);
}
