/*
 * Runs Fade's fade-in and fade-out for exactly their step counts and reads its private level by
 * reflection.
 */
package engine.effects.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class FadeTest {
    /** A fade-in ends clear, a fade-out ends black. */
    @Test
    public void fadesEndAtTheOtherEnd() {
        Fade fade = new Fade();
        fade.fadeIn(5);
        for (int i = 0; i < 5; i++) {
            fade.update();
        }
        // After 5 updates of a 5-step fade-in the level is 0; after 7 of a 7-step fade-out it is
        // 255.
        assertEquals(0, (int) ReflectionHelpers.getField(fade, "level"));
        fade.fadeOut(7);
        for (int i = 0; i < 7; i++) {
            fade.update();
        }
        assertEquals(255, (int) ReflectionHelpers.getField(fade, "level"));
    }
}
