/*
 * Checks KeyState's static key tracking. Presses are edges that endFrame clears, while holds last
 * until keyUp. Pad codes, injected presses and ButtonController's selection all feed the same bit
 * masks.
 */
package engine.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.effects.ButtonController;
import org.junit.After;
import org.junit.Test;

public class KeyStateTest {
    /**
     * Both are statics, so they are reset after each test.
     */
    @After
    public void clear() {
        KeyState.reset();
        ButtonController.selected = 0;
    }

    @Test
    public void pressIsAnEdgeAndHoldIsALevel() {
        KeyState.keyDown(-5);
        // 327680 is 262144 | 65536, so isPressed is true if any bit of the mask is pressed.
        assertTrue(KeyState.isPressed(327680));
        assertFalse(KeyState.isPressed(65536));
        KeyState.endFrame();
        assertFalse(KeyState.isPressed(262144));
        assertTrue(KeyState.isHeld(262144));
        KeyState.keyUp(-5);
        assertFalse(KeyState.isHeld(262144));
    }

    @Test
    public void padCodesAndInjectedPresses() {
        KeyState.pressKey(50);
        KeyState.pressKey(56);
        KeyState.pressKey(-3);
        KeyState.pressKey(-4);
        assertTrue(KeyState.isPressed(1) && KeyState.isPressed(2) && KeyState.isPressed(4) && KeyState.isPressed(8));
        KeyState.endFrame();
        KeyState.pressKey(0);
        assertFalse(KeyState.hasPressed());
        ButtonController.selected = 50;
        assertTrue(KeyState.isHeld(1));
        KeyState.pressMask(131072);
        assertTrue(KeyState.isPressed(131072));
        KeyState.reset();
        assertFalse(KeyState.hasPressed());
    }
}
