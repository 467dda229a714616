/*
 * Feeds ProjectileTable one group of five zeroed entries through SpriteAtlasTest.serve. It then
 * adds that group 130 times to the ProjectileManager singleton and checks collectActive before and
 * after clear.
 */
package engine.core.projectile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.render.Point;
import app.render.StreamReader;
import engine.animation.SpriteAtlasTest;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectileManagerTest {
    /** 130 groups of 5 projectiles: more groups than a byte counts and more projectiles than 512. */
    @Test
    public void manyGroupsCollectedAndCleared() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        SpriteAtlasTest.shorts(out, 1, 5);
        out.write(new byte[5 * 14 * 2]);
        SpriteAtlasTest.serve(bytes.toByteArray());
        ProjectileTable.load(new StreamReader("/res/table.bin"));
        ProjectileManager manager = ProjectileManager.getInstance();
        // The manager is a shared singleton, so it is cleared before counting.
        manager.clear();
        for (int i = 0; i < 130; i++) {
            manager.add((short) 0, new Point(i, 0));
        }
        // 130 groups of 5 give 650 active projectiles.
        assertEquals(650, manager.collectActive().length);
        manager.clear();
        // After clear, collectActive returns null rather than an empty array.
        assertNull(manager.collectActive());
    }
}
