/*
 * A FlagSet built by passing the given value to its constructor.
 */
package engine.c.g.direction;

import app.render.FlagSet;

public final class DirectionValue extends FlagSet {
	public DirectionValue(int value) {
		super(value);
	}
}
