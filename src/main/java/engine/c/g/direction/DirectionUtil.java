/*
 * Static coordinate helpers: isAtLeast returns 1 when the second value is at least the first and 0
 * otherwise, while getDirection maps an offset onto direction codes 0 to 7.
 */
package engine.c.g.direction;

import app.render.Point;

public final class DirectionUtil {
	public static byte isAtLeast(int from, int to) {
		return to >= from ? (byte) 1 : (byte) 0;
	}

	// Returns -1 when the target is within 4 pixels of the start on both axes.
	public static final byte getDirection(Point start, Point target) {
		int direction = -1;
		if (Math.abs(target.x - start.x) > 4) {
			if (target.x > start.x) {
				direction = 1;
			} else if (target.x < start.x) {
				direction = 0;
			}
		}
		// With a larger y, horizontal codes 1 and 0 become 7 and 6, and a pure vertical move
		// becomes 3; with a smaller y they become 5, 4 and 2. For example, dx 10 and dy 10 give 7.
		if (Math.abs(target.y - start.y) > 4) {
			if (target.y > start.y) {
				direction = direction == 1 ? 7 : direction == 0 ? 6 : 3;
			} else {
				direction = direction == 1 ? 5 : direction == 0 ? 4 : 2;
			}
		}
		return (byte) direction;
	}
}
