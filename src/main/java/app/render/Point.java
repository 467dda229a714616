package app.render;

/**
 * Mutable 2D point helper.
 */
public final class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Add another point to this one, returning a new instance.
     */
    public final Point add(Point other) {
        // Neither operand is modified; a new point is built each time, so callers may keep their
        // inputs.
        Point result = new Point();
        result.x = this.x + other.x;
        result.y = this.y + other.y;
        return result;
    }

    /**
     * Subtract another point.
     */
    public final Point subtract(Point other) {
        Point result = new Point();
        result.x = this.x - other.x;
        result.y = this.y - other.y;
        return result;
    }
}
