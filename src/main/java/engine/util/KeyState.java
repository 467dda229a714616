package engine.util;

import engine.effects.ButtonController;

/**
 * Game key masks: up 1, down 2, left 4, right 8, digits 0 1 3 7 9 * # bits 16..1024, left soft
 * 65536, right soft 131072, fire 262144. Presses gather between frames, screens read them in
 * their tick, and the loop calls endFrame() after each tick. A virtual pad key stays held while
 * ButtonController.selected names it.
 */
public final class KeyState {
    /**
     * pressed collects bits since the last endFrame; held keeps the bits of keys that are down
     * until their keyUp.
     */
    private static int pressed, held;

    public static int keyToMask(int rawCode) {
        switch (rawCode) {
            // Digits 2 8 4 6 5 give the same masks as codes -1 to -5; unknown codes give 0 and set
            // nothing.
            case -1: case '2': return 1;
            case -2: case '8': return 2;
            case -3: case '4': return 4;
            case -4: case '6': return 8;
            case -5: case '5': return 262144;
            case -6: return 65536;
            case -7: return 131072;
            case '0': return 16;
            case '1': return 32;
            case '3': return 64;
            case '7': return 128;
            case '9': return 256;
            case '*': return 512;
            case '#': return 1024;
            default: return 0;
        }
    }

    /** A keypad key goes down: pressed this frame and held until keyUp. */
    public static synchronized void keyDown(int rawCode) {
        int mask = keyToMask(rawCode);
        pressed |= mask;
        held |= mask;
    }

    public static synchronized void keyUp(int rawCode) {
        // Only held is cleared, so a key let go within the frame still reads as pressed until
        // endFrame.
        held &= ~keyToMask(rawCode);
    }

    /** A virtual pad press (code 0, a touch off the pad, presses nothing). */
    public static synchronized void pressKey(int rawCode) {
        pressed |= keyToMask(rawCode);
    }

    /** Injects a press of the mask for the next read. */
    public static synchronized void pressMask(int mask) {
        pressed |= mask;
    }

    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        // Also true for a key pressed and released this frame, and for the pad key named by
        // ButtonController.selected.
        return ((pressed | held | keyToMask(ButtonController.selected)) & mask) != 0;
    }

    public static boolean hasPressed() {
        return pressed != 0;
    }

    public static synchronized void reset() {
        pressed = 0;
        held = 0;
    }

    public static synchronized void endFrame() {
        pressed = 0;
    }
}
