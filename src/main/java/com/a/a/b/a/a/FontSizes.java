package com.a.a.b.a.a;

/** Pixel sizes of the large/medium/small fonts; device.bin's font.size.* keys override them. */
public final class FontSizes {
    public static int largeSize = 16;
    /**
     * Read once, when Font first creates its default font.
     */
    public static int mediumSize = 12;
    public static int smallSize = 10;
}
