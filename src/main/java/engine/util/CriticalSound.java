package engine.util;

import engine.audio.SoundManager;

/** The sound of an attack that lands critically, or of one that hits nothing. */
public final class CriticalSound {
    /**
     * Effect 50 when critical, 49 otherwise.
     */
    public static void playCritical(boolean critical) {
        SoundManager.getInstance().playEffect(critical ? 50 : 49);
    }
}
