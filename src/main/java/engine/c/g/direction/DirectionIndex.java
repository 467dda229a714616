/*
 * A FlagSet whose flags2 field is set straight from the given int.
 */
package engine.c.g.direction;

import app.render.FlagSet;

public final class DirectionIndex extends FlagSet {
    public DirectionIndex(final int value) {
        this.flags2 = value;
    }
}
