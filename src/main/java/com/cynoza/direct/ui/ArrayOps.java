package com.cynoza.direct.ui;

/**
 * Operations on int and short arrays, obtained per Graphics through DirectUtils.getOrCreate.
 */
public interface ArrayOps {
    void fillPolygon(int[] xPoints, int[] yPoints, int argbColor);

    void fill(short[] bitmap, int paletteOffset, int paletteSize, int screenOffset, int screenSize, int value);
}
