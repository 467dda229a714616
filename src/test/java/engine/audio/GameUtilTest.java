/*
 * Checks GameUtil.compare's operator codes with pairs that pass and fail at each boundary, and
 * formatTime's minute and hour output.
 */
package engine.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameUtilTest {
    @Test
    public void compareOperators() {
        // From the pairs: operator 0 is equal, 1 not equal, 2 less than, 3 at most, 4 greater than
        // and 5 at least; code 9 gives false.
        assertTrue(GameUtil.compare(3, 0, 3) && !GameUtil.compare(3, 0, 4));
        assertTrue(GameUtil.compare(3, 1, 4) && !GameUtil.compare(3, 1, 3));
        assertTrue(GameUtil.compare(3, 2, 4) && !GameUtil.compare(4, 2, 4));
        assertTrue(GameUtil.compare(4, 3, 4) && !GameUtil.compare(5, 3, 4));
        assertTrue(GameUtil.compare(5, 4, 4) && !GameUtil.compare(4, 4, 4));
        assertTrue(GameUtil.compare(4, 5, 4) && !GameUtil.compare(3, 5, 4));
        assertFalse(GameUtil.compare(4, 9, 4));
    }

    @Test
    public void formatTimeUsesDigitsAndColons() {
        // The input is milliseconds: 999 rounds down to 00:00, 65000 is 01:05, and past an hour
        // the hour is added unpadded, so 3661000 gives 1:01:01.
        assertEquals("00:00", GameUtil.formatTime(999));
        assertEquals("01:05", GameUtil.formatTime(65000));
        assertEquals("1:01:01", GameUtil.formatTime(3661000));
    }
}
