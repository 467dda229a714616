/*
 * Launches MainActivity so SoundManager loads the shipped sound table, then reads two frame sound
 * ids.
 */
package engine.audio;

import static org.junit.Assert.assertEquals;

import com.talralin.kof.MainActivity;
import com.talrivel.core.MidletHostActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    @Test
    public void frameSoundsComeFromTheShippedTable() {
        // The static host context is cleared so the activity setup starts without one.
        MidletHostActivity.context = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Entry (0, 3, 1) maps to sound 45, while (0, 3, 0) has none and gives -1.
        assertEquals(45, SoundManager.getInstance().getSoundId(0, 3, 1));
        assertEquals(-1, SoundManager.getInstance().getSoundId(0, 3, 0));
    }
}
