package b.a.a;

/**
 * MIDP Graphics. Anchors: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32, BASELINE 64
 * (0 = TOP|LEFT). Transforms are MIDP Sprite's TRANS_* (0..7).
 */
public abstract class Graphics {
    public abstract void setColor(int rgb);

    public abstract int getColor();

    public abstract void fillRect(int x, int y, int width, int height);

    public abstract void setClip(int x, int y, int width, int height);

    public abstract void drawImage(Image image, int x, int y, int anchor);

    /**
     * transform is a TRANS_* index from 0 to 7. width and height are source pixels, measured
     * before rotation.
     */
    public abstract void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor);

    /**
     * scanLength is the distance in array elements from one row to the next.
     */
    public abstract void drawRGB(int[] rgb, int scanLength, int x, int y, int width, int height, boolean processAlpha);

    public abstract void setFont(Font font);

    public abstract void drawString(String text, int x, int y, int anchor);

    /** Back to the whole target, colour black and the default font. */
    public abstract void reset();
}
