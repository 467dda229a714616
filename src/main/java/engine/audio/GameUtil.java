package engine.audio;

import b.a.a.Image;
import com.talrivel.core.DeviceManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

/**
 * Small helpers: random rolls, comparisons, text, corner arrays and image loading. Comparison
 * operator codes: 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=.
 */
public final class GameUtil {
    private static final Random random = new Random();

    /** Uniform in [0, n); 0 when n is 0 or less. */
    public static int randomInt(int n) {
        // nextInt throws for n <= 0, hence the guard.
        return n <= 0 ? 0 : random.nextInt(n);
    }

    public static boolean rollPercent(int percent) {
        // 0 never hits, 100 or more always; 25 hits on rolls 0-24.
        return randomInt(100) < percent;
    }

    public static boolean rollChance(int chance, int outOf) {
        // 1 of 4 hits one roll in four; outOf 0 or less always rolls 0, so any chance above 0
        // hits.
        return randomInt(outOf) < chance;
    }

    public static boolean compare(int value, int op, int operand) {
        switch (op) {
            case 0: return value == operand;
            case 1: return value != operand;
            case 2: return value < operand;
            case 3: return value <= operand;
            case 4: return value > operand;
            case 5: return value >= operand;
            // Unknown codes give false.
            default: return false;
        }
    }

    /** Lines split at '\n'; null gives none. */
    public static String[] splitLines(String text) {
        // split drops trailing empties: "a\n\n" gives one line; "" gives one empty line.
        return text == null ? new String[0] : text.split("\n");
    }

    /** Moves a corner array {x0, y0, x1, y1} by (dx, dy) in place. */
    public static void offsetBounds(short[] corners, int dx, int dy) {
        // Changes the array in place; sums past the short range wrap.
        corners[0] += dx;
        corners[1] += dy;
        corners[2] += dx;
        corners[3] += dy;
    }

    public static void sortInts(int[] values) {
        Arrays.sort(values);
    }

    /** "mm:ss", or "h:mm:ss" from one hour; digits and ':' only. */
    public static String formatTime(long ms) {
        long s = ms / 1000;
        String time = twoDigits(s / 60 % 60) + ":" + twoDigits(s % 60);
        // 65,000 ms gives "01:05"; 3,725,000 ms gives "1:02:05", hours unpadded.
        return s < 3600 ? time : s / 3600 + ":" + time;
    }

    private static String twoDigits(long v) {
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    /** Big-endian value of len bytes from off. */
    public static int bytesToInt(byte[] data, int off, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            // {0x01, 0x02} gives 258; len 0 gives 0, and past 4 only the last four bytes remain.
            value = value << 8 | data[off + i] & 0xFF;
        }
        return value;
    }

    /** An image through the device; a missing file gives its 1x1 image, a broken one null. */
    public static Image loadImage(String path) {
        try {
            return DeviceManager.device.loadImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            // Failures are logged and give null; callers must check.
            return null;
        }
    }
}
