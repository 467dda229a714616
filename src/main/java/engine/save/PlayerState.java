/*
 * Holds one player's saved progress: a bit set of flags, one timer per flag id, item counts
 * grouped by kind, one PlayerData per kind, six packed slots and a 2x5 grid. Methods that add
 * entries or counts call QuestManager.completeReady afterwards. readFrom and writeTo move these
 * parts in the same fixed order. Both rely on the same kindTable having shaped counts, because
 * only the kinds present in it are read or written.
 */
package engine.save;

public final class PlayerState {

    private short skillGroup;

    /**
     * Indexed by kind and then item id; kinds absent from kindTable stay null.
     */
    private short[][] counts;

    private short size;

    // One bit per flag, most significant bit first.
    private long[] bits;

    /**
     * Timestamps compared against System.currentTimeMillis in isCoolingDown.
     */
    private long[] timers;

    /**
     * Indexed by kind; null until the first entry of that kind is added or loaded.
     */
    private PlayerData[] entries;

    /**
     * -1 marks an empty slot.
     */
    private int[] slots;

    /**
     * -1 marks an empty cell.
     */
    private short[][] grid;

    public PlayerState(java.util.Hashtable kindTable, short itemCount, short bitCount, short dataCount) {

        skillGroup = 0;

        counts = new short[5][];

        java.util.Enumeration keys = kindTable.keys();

        while (keys.hasMoreElements())
            counts[Short.parseShort((String) keys.nextElement())] = new short[itemCount];

        size = bitCount;
        // Rounds up to whole longs: 70 flags need (70+63)/64 = 2.
        bits = new long[(int) (size + 63) / 64];
        timers = new long[size];
        entries = new PlayerData[dataCount];
        slots = new int[6];
        for (int k = 0; k < slots.length; k++)
            slots[k] = -1;

        grid = new short[2][5];

        for (int row = 0; row < 2; row++)
            for (int col = 0; col < 5; col++)
                grid[row][col] = -1;
    }

    /**
     * Builds one "label+value" line for each nonzero base stat among the first nine. The newline
     * is skipped only after index 8, so if index 8 is zero the text ends with a newline; a base
     * value of 5 at index 2 gives label 2 followed by "+5".
     */
    public static String describe(short kind) {

        short[] stats = engine.map.TileTables.entryFramesB[kind];

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < 9; i++) {

            if (stats[i] != 0) {

                buffer.append(StatNames.names[i]);
                buffer.append('+');
                buffer.append(stats[i]);

                if (i != 8)
                    buffer.append('\n');
            }
        }

        return buffer.toString();
    }

    // A slot stores the kind in the high 16 bits and the entry index in the low 16 bits.
    public final byte findSlot(short kind, short index) {

        // Kind 2 with index 3 packs to 0x20003; a miss returns -1.
        for (byte i = 0; i < 6; i++)
            if (slots[i] == (kind << 16 | index))
                return i;
        return -1;
    }

    public final int getSlot(byte slot) {

        return slots[slot];
    }

    public final void setSlot(byte slot, short kind, short index) {

        // Also sets flag 11 on the matching PlayerData entry, so entries[kind] must already exist;
        // clearSlot leaves that flag alone.
        slots[slot] = kind << 16 | index;
        entries[kind].setFlag(index);
    }

    public final long getTimer(int id) {

        // Ids out of range read as 0.
        return id < 0 || id >= timers.length ? 0L : timers[id];
    }

    public final void setTimer(int id, long time) {

        if (id < 0 || id >= timers.length)
            return;

        timers[id] = time;
    }

    public final int addEntry(int kind, short[] stats) {

        if (entries[kind] == null)
            entries[kind] = new PlayerData(kind);

        int id = entries[kind].addEntry(stats);
        engine.quest.QuestManager.getInstance().completeReady();

        return id;
    }

    public final short getSkillGroup() {

        return skillGroup;
    }

    public final void setSkillGroup(short value) {

        skillGroup = value;
    }

    public final void addCount(short index, int lv) {

        // The item's kind comes from its frameStats row, and the count lives in that kind's array
        // at the item's own id.
        short kind = engine.map.TileTables.frameStats[index][engine.map.TileTables.ROW_3];

        counts[kind][index] += lv;

        engine.quest.QuestManager.getInstance().completeReady();
    }

    public final void clearBits() {

        for (int k = 0; k < bits.length; k++)
            bits[k] = 0;
    }

    public final int clearSlot(byte slot) {

        int previous = slots[slot];
        slots[slot] = -1;
        return previous;
    }

    public final boolean isCoolingDown(int id) {

        // Ids out of range count as cooling down; otherwise the timer holds until the current time
        // reaches the stored value.
        return id < 0 || id >= timers.length || System.currentTimeMillis() < timers[id];
    }

    public final short getGrid(int row, int col) {

        return (row < 0 || row >= 2 || col < 0 || col >= 5) ? -1 : grid[row][col];
    }

    public final boolean hasPending(int kind, int needed, short minValue) {

        if (entries[kind] == null)
            return false;

        return entries[kind].hasAtLeast(needed, minValue);
    }

    public final boolean isSet(short bit) {

        // Bit 0 is the top bit of bits[0]; bit 5 is read by shifting right 58 and masking the low
        // bit.
        return (bits[bit / 64] >> 63 - bit % 64 & 1L) == 1L;
    }

    public final short getCount(int id) {

        short kind = engine.map.TileTables.frameStats[id][engine.map.TileTables.ROW_3];

        return counts[kind][id];
    }

    public final void markAll() {

        // Sets every flag from 0 to size-1 and leaves the padding bits of the last long untouched.
        for (short k = 0; k < size; k++)
            setBit(k);
    }

    public final void setBit(short bit) {

        bits[bit / 64] |= 1L << 63 - bit % 64;
    }

    public final boolean hasCount(int id, int needed) {

        short kind = engine.map.TileTables.frameStats[id][engine.map.TileTables.ROW_3];

        return counts[kind][id] >= needed;
    }

    public final int getTotal(int kind) {

        // Reads PlayerData.count, which can differ from the table size after a load.
        return entries[kind] == null ? 0 : entries[kind].count;
    }

    public final int addRandomEntry(int kind, int limit) {

        if (entries[kind] == null)
            entries[kind] = new PlayerData(kind);

        int id = entries[kind].rollStats(limit);
        engine.quest.QuestManager.getInstance().completeReady();

        return id;
    }

    public final boolean allSet() {

        // With size 0 the loop never runs and the method returns true.
        for (short k = 0; k < size; k++)
            if (!isSet(k))
                return false;

        return true;
    }

    public final boolean containsGrid(short value) {

        for (int row = 0; row < 2; row++)
            for (int col = 0; col < 5; col++)
                if (grid[row][col] == value)
                    return true;

        return false;
    }

    public final void fillGrid() {

        // Fills the grid row by row with 0 to 9.
        int kind = 0;

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 5; col++) {

                grid[row][col] = (short) (kind++);
            }
        }
    }

    public final void removeGrid(short value) {

        for (int row = 0; row < 2; row++)
            for (int col = 0; col < 5; col++)
                if (grid[row][col] == value)
                    grid[row][col] = -1;
    }

    public final PlayerData getEntry(short id) {

        // Returns null for a kind that has no entries yet.
        return entries[id];
    }

    public final short getSize() {

        return size;
    }

    public final void clearGrid(int row, int col) {

        if (row < 0 || row >= 2 || col < 0 || col >= 5)
            return;

        grid[row][col] = -1;
    }

    public final void setGrid(int row, int col, short value) {

        if (row < 0 || row >= 2 || col < 0 || col >= 5)
            return;

        grid[row][col] = value;
    }

    public final void clearEntries() {

        for (int k = 0; k < entries.length; k++)
            entries[k] = null;
    }

    /**
     * The read order must match writeTo exactly: flags, skill group, grid, counts for present kinds,
     * slots, then entries. Existing entries are not cleared first.
     */
    public final void readFrom(java.io.DataInputStream stream) throws java.io.IOException {

        for (int k = 0; k < bits.length; k++)
            bits[k] = stream.readLong();

        skillGroup = stream.readShort();

        for (int row = 0; row < 2; row++)
            for (int col = 0; col < 5; col++)
                grid[row][col] = stream.readShort();

        for (int kind = 0; kind < 5; kind++) {
            if (counts[kind] != null)
                for (int k = 0; k < counts[kind].length; k++)
                    counts[kind][k] = stream.readShort();
        }

        for (int k = 0; k < slots.length; k++)
            slots[k] = stream.readInt();

        int len = stream.readInt();
        for (int i = 0; i < len; i++) {

            // The saved id is used both as the array index and as the new PlayerData's owner, and
            // PlayerData.readFrom then replaces that owner with the saved one.
            int id = stream.readInt();

            PlayerData data = new PlayerData(id);
            data.readFrom(stream);

            entries[id] = data;
        }
    }

    public final void writeTo(java.io.DataOutputStream stream) throws java.io.IOException {

        for (int k = 0; k < bits.length; k++)
            stream.writeLong(bits[k]);

        stream.writeShort(skillGroup);

        for (int row = 0; row < 2; row++)
            for (int col = 0; col < 5; col++)
                stream.writeShort(grid[row][col]);

        for (int kind = 0; kind < 5; kind++) {
            if (counts[kind] != null)
                for (int k = 0; k < counts[kind].length; k++)
                    stream.writeShort(counts[kind][k]);
        }

        for (int k = 0; k < slots.length; k++)
            stream.writeInt(slots[k]);

        // The entry count must come before the entries themselves, so the non-null kinds are
        // counted first.
        int count = 0;
        for (int i = 0; i < entries.length; i++) {

            if (entries[i] != null)
                count++;
        }

        stream.writeInt(count);
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null) {

                // Writes the kind index that readFrom uses to place the entry.
                stream.writeInt(i);
                entries[i].writeTo(stream);
            }
        }
    }
}
