/*
 * Runs one HitOrb through HitOrbSystem at angle 0 and checks where its outward flight stops.
 */
package engine.effects;

import static org.junit.Assert.assertEquals;

import engine.animation.SpriteAtlas;
import engine.map.GameAssets;
import org.junit.Test;

public class HitOrbSystemTest {
    /** Outward flight eases from the start point: steps 4, 3, 2, 1 end 10 pixels out. */
    @Test
    public void outwardFlightStopsTenPixelsOut() {
        // The assets are given a one-entry animations array before any orb is updated.
        GameAssets.instance().animations = new SpriteAtlas[1];
        HitOrb p = new HitOrb(100, 50, null);
        p.angle = 0;
        HitOrbSystem.addOrb(p);
        for (int i = 0; i < 5; i++) {
            // Five updates: steps of 4, 3, 2 and 1 move x from 100 to 110, and the fifth leaves it
            // there.
            HitOrbSystem.updateAndDraw(null);
        }
        assertEquals(110, p.position.x);
        assertEquals(50, p.position.y);
        // Mode 4 is then run once with no assertion; the test only needs it not to throw.
        p.mode = 4;
        HitOrbSystem.updateAndDraw(null);
    }
}
