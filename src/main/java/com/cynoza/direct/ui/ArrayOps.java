package com.cynoza.direct.ui;

/**
 * Operations on int and short arrays, obtained per Painter through DirectUtils.getOrCreate.
 */
public interface ArrayOps {
    void transform(int[] src, int[] dst, int length);

    void fill(short[] bitmap, int paletteOffset, int paletteSize, int screenOffset, int screenSize, int value);
}
