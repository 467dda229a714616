/*
 * Keeps the player's progress as static state: the highest reached index, 300 per-index best
 * values, a counter, and finished and unlocked flags. The singleton instance carries no data;
 * every method works on the static fields. indexOf maps a chapter and stage to one linear index,
 * and chapterOf and stageOf map it back. raiseValue, incrementCount, setFinished and setUnlocked
 * each persist at once through SaveManager.saveLevel, but raiseMaxLevel does not. load must read
 * the fields in exactly the order save writes them.
 */
package engine.progress;

import app.render.Point;
import engine.util.SaveManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Progress {
    public static final Point size = new Point(71, 14);

    private static Progress instance;
    /**
     * One best value per linear index; out-of-range indices are ignored on write and read back as
     * 0.
     */
    private static int[] values = new int[300];
    /**
     * Starts at 1, so even index 2 counts as unreached until raiseMaxLevel lifts it to 2 or more.
     */
    private static int maxLevel = 1;
    private static int extra = 0;
    private static boolean finished = false;
    private static int count = 0;
    public static boolean unlocked = false;

    private Progress() {

    }

    public static Progress getInstance() {
        if (instance == null) {
            instance = new Progress();
        }
        return instance;
    }

    public static void raiseMaxLevel(int newLevel) {
        if (newLevel > maxLevel) {
            maxLevel = newLevel;
        }
    }

    /**
     * Reads a fixed 300 ints whatever the stream holds; a shorter stream throws EOFException
     * partway through, leaving the fields already read overwritten.
     */
    public static void load(DataInputStream stream) throws IOException {
        maxLevel = stream.readInt();
        extra = stream.readInt();
        for (int i = 0; i < values.length; ++i) {
            values[i] = stream.readInt();
        }
        finished = stream.readBoolean();
        count = stream.readInt();
        unlocked = stream.readBoolean();
    }

    public static void save(DataOutputStream stream) throws IOException {
        stream.writeInt(maxLevel);
        stream.writeInt(extra);
        for (int i = 0; i < values.length; i = i + 1) {
            stream.writeInt(values[i]);
        }
        stream.writeBoolean(finished);
        stream.writeInt(count);
        stream.writeBoolean(unlocked);
    }

    public static boolean canReach(final int chapter, final int stage) {
        final int nIndexReached = indexOf(chapter, stage);
        return isIndexReached(nIndexReached);
    }

    public static int chapterOf(final int index) {
        // Example: index 23 gives (23 - 2) / 15 = chapter 1; indices 0 and 1 fall in chapter 0.
        return (index < 2) ? 0 : ((index - 2) / 15);
    }

    // Indices start at 2 with 15 per chapter; before chapter 4 each stage spans three indices
    public static int indexOf(final int chapter, final int stage) {
        // Example: chapter 1, stage 2 gives 15 + 2 + 6 = 23; chapter 4, stage 7 gives 60 + 2 + 7 =
        // 69.
        return (chapter < 4) ? (chapter * 3 * 5 + 2 + stage * 3) : (chapter * 3 * 5 + 2 + stage);
    }

    public static void setFinished() {
        finished = true;
        SaveManager.saveLevel();
    }

    public static int stageOf(final int index) {
        int stage;
        if (index < 2) {
            stage = 0;
        }
        else {
            final int offset = index - 2;
            final int rest = offset % 15;
            // Only the block where offset / 15 is 4 uses one index per stage. Example: 69 gives
            // offset 67, rest 7, stage 7; 23 gives offset 21, rest 6, stage 2.
            stage = ((offset / 15 == 4) ? rest : (rest / 3));
        }
        return stage;
    }

    public static void raiseValue(int index, final int value) {
        if (index >= 0 && index < 300) {
            final int current = values[index];
            // Keeps the larger value, so a worse result never lowers a stored best; the save below
            // runs even when the index is out of range.
            final int highest = ((current >= value) ? current : value);
            values[index] = highest;
        }
        SaveManager.saveLevel();
    }

    public static int getValue(final int chapter, final int stage) {
        return getValueAt(indexOf(chapter, stage));
    }

    public static void incrementCount() {
        ++count;
        SaveManager.saveLevel();
    }

    public static void setUnlocked() {
        unlocked = true;
        SaveManager.saveLevel();
    }

    public static boolean isIndexReached(int index) {
        // Indices below 2 are judged as index 2.
        if (index < 2) {
            index = 2;
        }
        return index <= maxLevel;
    }

    public static int getCount() {
        return count;
    }

    public static int getValueAt(final int index) {
        return (index >= 0 && index < 300) ? values[index] : 0;
    }

    public static int getMaxLevel() {
        return maxLevel;
    }
}
