package engine.game.screen;

import static org.junit.Assert.assertTrue;

import engine.util.KeyState;
import org.junit.After;
import org.junit.Test;

public class DialoguePageTest {
    @After
    public void clear() {
        KeyState.reset();
    }

    /** Mode 1: once the text is fully shown (as before any typing starts), a tap confirms. */
    @Test
    public void tapOnShownTypedTextConfirms() {
        KeyState.reset();
        new DialoguePage((byte) 1, "Hello", (byte) 0, (short) -1).onPointerHit(10, 10);
        // 327680 is 262144 | 65536, and a mask passes when any one of its bits is pressed.
        assertTrue(KeyState.isPressed(327680));
    }
}
