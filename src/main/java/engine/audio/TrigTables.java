/*
 * Looks up sine per whole degree, scaled by 100 and rounded; cosine reads the same table 90
 * degrees ahead.
 */
package engine.audio;

/** Sine and cosine of whole degrees, times 100. */
public final class TrigTables {
    private static final short[] SIN = new short[360];

    static {
        for (int i = 0; i < 360; i++) {
            SIN[i] = (short) Math.round(Math.sin(Math.toRadians(i)) * 100);
        }
    }

    public static int sin(int deg) {
        // The double modulo folds negative angles into range: -30 gives 330.
        return SIN[(deg % 360 + 360) % 360];
    }

    public static int cos(int deg) {
        return sin(deg + 90);
    }
}
