package app.render;

/**
 * Mutable axis-aligned rectangle.
 */
public final class Rect2 {
    private int x;
    private int y;
    private int right;
    private int bottom;
    private int width;
    private int height;

    public Rect2() {
    }

    /**
     * Construct from coordinates.
     */
    public Rect2(int x, int y, int width, int height) {
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
    }

    /**
     * Construct centered on a point.
     */
    public Rect2(Point center, int width, int height) {
        // The width and height act as half-extents here: center (10,10) with 3 and 2 gives x 7, y
        // 8, width 6, height 4.
        this(center.x - width, center.y - height, width * 2, height * 2);
    }

    /**
     * Construct from a x0,y0,x1,y1 array.
     */
    public Rect2(short[] extents) {
        this(extents, 0);
    }

    /**
     * Construct from array with offset.
     */
    public Rect2(short[] extents, int offset) {
        // The array holds corners, not sizes: {2,3,10,7} gives x 2, y 3, width 8, height 4.
        this(extents[offset], extents[offset + 1], extents[offset + 2] - extents[offset], extents[offset + 3] - extents[offset + 1]);
    }

    /**
     * Test whether a rect contains the provided point.
     */
    public static boolean contains(Rect2 rect, int px, int py) {
        // Both edges count as inside, so a rect at x 0 with width 10 contains px 10.
        if (px >= rect.x && px <= rect.x + rect.width) {
            return py >= rect.y && py <= rect.y + rect.height;
        }
        return false;
    }

    /**
     * Center X coordinate.
     */
    public final int getCenterX() {
        // Integer division rounds toward zero, so an odd width puts the center one pixel left of
        // the true midpoint.
        return x + width / 2;
    }

    /**
     * Update X position.
     */
    public final void setX(int value) {
        x = value;
        // right and bottom are cached, so every setter must refresh them; equals and intersects
        // read only the cached edges.
        right = width + x;
    }

    /**
     * Check whether the rect contains the provided point.
     */
    public final boolean containsPoint(Point point) {
        if (point.x >= x && point.x <= x + width) {
            return point.y >= y && point.y <= y + height;
        }
        return false;
    }

    /**
     * Copy another rect into this one.
     */
    public final void copyFrom(Rect2 other) {
        setX(other.x);
        setY(other.y);
        setWidth(other.width);
        setHeight(other.height);
    }

    /**
     * Center Y coordinate.
     */
    public final int getCenterY() {
        return y + height / 2;
    }

    /**
     * Update Y position.
     */
    public final void setY(int value) {
        y = value;
        bottom = height + y;
    }

    /**
     * Test intersection with another rect.
     */
    public final boolean intersects(Rect2 other) {
        // Touching edges count as intersecting because the comparisons are inclusive.
        if (x <= other.right && right >= other.x) {
            return y <= other.bottom && bottom >= other.y;
        }
        return false;
    }

    /**
     * Read the current center point.
     */
    public final Point getCenter() {
        return new Point(x + width / 2, y + height / 2);
    }

    /**
     * Set width and right edge.
     */
    public final void setWidth(int value) {
        width = value;
        right = x + width;
    }

    /**
     * Get the bottom-center point.
     */
    public final Point getBottomCenter() {
        return new Point(x + width / 2, y + height);
    }

    /**
     * Set height and bottom edge.
     */
    public final void setHeight(int value) {
        height = value;
        bottom = y + height;
    }

    /**
     * Return whether rect has a positive area.
     */
    public final boolean isNonEmpty() {
        return width > 0 && height > 0;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null || !(other instanceof Rect2)) {
            return false;
        }
        Rect2 rect = (Rect2) other;
        // Width and height are compared through the cached right and bottom edges.
        return x == rect.x && y == rect.y && right == rect.right && bottom == rect.bottom;
    }

    /**
     * Read the X component.
     */
    public final int getX() {
        return x;
    }

    /**
     * Read the Y component.
     */
    public final int getY() {
        return y;
    }

    /**
     * Read the width component.
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Read the height component.
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Read the right coordinate.
     */
    public final int getRight() {
        return right;
    }

    /**
     * Read the bottom coordinate.
     */
    public final int getBottom() {
        return bottom;
    }

    /**
     * Mirror the rect horizontally and return itself.
     */
    public final Rect2 mirror() {
        // Reflects across x = 0: x 5 with width 10 spans 5..15 and becomes -15..-5.
        int mirrored = -x - width;
        setX(mirrored);
        return this;
    }
}
