package app.render;

/**
 * Lightweight bit flag helper.
 */
public class FlagSet {
    protected int flags2;

    public FlagSet() {
        this.flags2 = 0;
    }

    /**
     * Create with initial bit mask.
     */
    public FlagSet(int initial) {
        this.flags2 = initial;
    }

    /**
     * Static helper to test whether mask is fully contained.
     */
    public static boolean containsMask(int flags, int mask) {
        // An empty mask is always contained, because anything ANDed with 0 equals 0.
        return (flags & mask) == mask;
    }

    /**
     * Retrieve current mask.
     */
    public final int getFlags() {
        return flags2;
    }

    /**
     * Add bits.
     */
    public final void addFlags(int bits) {
        flags2 |= bits;
    }

    /**
     * Remove bits.
     */
    public final void removeFlags(int bits) {
        // Clears only the given bits and leaves all others as they were.
        flags2 &= ~bits;
    }

    /**
     * Check whether all of the given bits are set.
     */
    public final boolean hasFlag(int bit) {
        // With several bits given, every one must be set; a zero argument always returns true.
        return (flags2 & bit) == bit;
    }
}
