/*
 * Checks that starting a Navigator again before its walk ends raises the static activeCount once,
 * not twice.
 */
package engine.entity;

import static org.junit.Assert.assertEquals;

import engine.c.g.direction.DirectionIndex;

import org.junit.Test;

/** Navigator.start's count of walking navigators, which holds script steps back while above zero. */
public class NavigatorTest {
    @Test
    public void aWalkRetargetedBeforeItEndsCountsOnce() {
        Unit unit = new Unit() {
            protected void onInit() {
            }

            public void tick() {
            }

            protected void onStateChanged() {
            }
        };
        // The bare unit gets attrs and flags before a navigator is built on it.
        unit.attrs = new short[16];
        unit.flags = new DirectionIndex(0);
        Navigator navigator = new Navigator(unit);
        int before = Navigator.activeCount;
        navigator.start(100, 50, 1, (short) 0);
        navigator.start(120, 50, 1, (short) 0);
        assertEquals(before + 1, Navigator.activeCount);
        // activeCount is static, so it is put back to its earlier value for other tests.
        Navigator.activeCount = (byte) before;
    }
}
