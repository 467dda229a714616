/*
 * Holds the stat arrays that belong to one owner id, keyed by decimal-string ids issued from
 * nextId. Entries arrive ready-made through addEntry or are rolled through rollStats, which counts
 * chained percent successes and hands that count to generateStats. Each entry is a 12-element
 * short array: index 9 counts rolls, 10 stores the limit, and 11 is a flag toggled by setFlag and
 * clearFlag. readFrom and writeTo serialize the owner, counters and every entry in one fixed
 * order.
 */
package engine.save;

public final class PlayerData {

    public int ownerId;

    /**
     * Incremented by addEntry and restored by readFrom; hasAtLeast uses it as an early reject
     * before scanning the entries.
     */
    public int count;

    public int nextId;

    public java.util.Hashtable entries;

    /**
     * Only rates[0] is read here, as a chain of percent chances for rollStats.
     */
    private static final byte[][] rates = { { 30, 20, 10, 10, 10 }, { 100, 50, 40, 30, 20 } };

    public PlayerData(int player) {

        ownerId = player;
        entries = new java.util.Hashtable();
    }

    // Each roll raises one random stat (never index 7); index 9 counts the rolls.
    public static final short[] generateStats(int petKind, int limit, short rolls) {

        short[] stats = new short[12];
        // The base row must hold at least 12 values, because all 12 are copied into the new array.
        short[] initialStats = engine.map.TileTables.entryFramesB[petKind];

        // Upper bound for the random part of each increment.
        short chance = engine.map.TileTables.entryStats[petKind][engine.map.TileTables.CELL_2];

        System.arraycopy(initialStats, 0, stats, 0, stats.length);

        for (int roll = 0; roll < rolls; roll++) {

            // Starting at 9 bumps the roll counter before a stat index is chosen.
            int index = 9;

            stats[index]++;

            do {
                index = engine.audio.GameUtil.randomInt(9);
            } while (index == 7);

            // Indices 0 and 1 gain 20*limit/3 and the others gain 3*limit/5; with limit 10, index
            // 0 gains 66 plus the random part and index 4 gains 6 plus it.
            int bonus = (index == 0 || index == 1) ? 20 : 3;
            int divisor = (index == 0 || index == 1) ? 3 : 5;

            // Math.max guarantees each roll adds at least 1 even when the random draw is 0.
            int increment = Math.max(1, engine.audio.GameUtil.randomInt((int) chance));
            stats[index] = (short) (stats[index] + increment + (bonus * limit) / divisor);
        }

        // Scales the first nine stats by 3% per roll: with 2 rolls a stat of 50 becomes 106*50/100
        // = 53.
        if (stats[9] > 0) {

            int percent = (stats[9] * 3);

            for (int k = 0; k < 9; k++)
                stats[k] = (short) ((100 + percent) * stats[k] / 100);
        }

        stats[10] = (short) limit;

        return stats;
    }

    public final int rollStats(int limit) {

        short count = 0;

        // Stops at the first failed percent check, so count runs from 0 to 5; passing 30 and 20
        // and then failing 10 gives 2.
        for (int i = 0; i < rates[0].length; i++) {

            if (!engine.audio.GameUtil.rollPercent(rates[0][i]))
                break;

            count++;
        }

        return this.addEntry(generateStats(ownerId, limit, (short) count));
    }

    // True when at least lv entries have a roll count of limit or more.
    public final boolean hasAtLeast(int lv, int limit) {

        // lv is reused as a countdown of how many more qualifying entries are still needed.
        if (count < lv)
            return false;

        java.util.Enumeration keys = entries.keys();

        while (keys.hasMoreElements()) {

            String key = (String) keys.nextElement();

            short[] stats = (short[]) entries.get(key);

            if (stats[9] >= limit) {

                lv--;

                if (lv <= 0)
                    return true;
            }
        }

        return false;
    }

    public final int addEntry(short[] stats) {

        // A fresh object starts nextId at 0, so the first id issued is 1; count and nextId rise
        // together.
        nextId++;
        count++;
        entries.put(String.valueOf(nextId), stats);

        return nextId;
    }

    public final short getValue(short key) {

        // Ids with no entry report 0.
        short[] stats = entries.containsKey(String.valueOf(key)) ? (short[]) entries.get(String.valueOf(key)) : null;

        return stats != null ? stats[9] : 0;
    }

    public final void copyStats(int petId, int[] target) {

        short[] stats = (short[]) entries.get(String.valueOf(petId));

        // petId must name an existing entry; copyNegated adds the negated values, so applying both
        // returns target to where it started.
        for (int k = 0; k < 12; k++)
            engine.battle.BattleController.addStatValue(target, k, stats[k]);
    }

    public final void copyNegated(int petId, int[] target) {

        short[] stats = (short[]) entries.get(String.valueOf(petId));

        for (int k = 0; k < 12; k++)
            engine.battle.BattleController.addStatValue(target, k, -stats[k]);
    }

    public final void setFlag(int petId) {

        short[] stats = (short[]) entries.get(String.valueOf(petId));

        stats[11] = 1;
    }

    public final void clearFlag(int petId) {

        short[] stats = (short[]) entries.get(String.valueOf(petId));

        stats[11] = 0;
    }

    public final void readFrom(java.io.DataInputStream stream) throws java.io.IOException {

        // Counters are taken as saved rather than recomputed, and the table is not cleared first,
        // so loaded keys are merged into any existing entries.
        ownerId = stream.readInt();
        count = stream.readInt();
        nextId = stream.readInt();

        int len = stream.readInt();
        int j;
        for (int i = 0; i < len; i++) {

            int key = stream.readInt();
            short[] stats = new short[12];
            // Always reads 12 shorts per entry, so writeTo must only ever see 12-element arrays.
            for (j = 0; j < 12; j++) {
                stats[j] = stream.readShort();
            }
            entries.put(String.valueOf(key), stats);
        }
    }

    public final void writeTo(java.io.DataOutputStream stream) throws java.io.IOException {

        stream.writeInt(ownerId);
        stream.writeInt(count);
        stream.writeInt(nextId);
        stream.writeInt(entries.size());

        java.util.Enumeration keys = entries.keys();
        while (keys.hasMoreElements()) {

            String key = (String) keys.nextElement();
            short[] stats = (short[]) entries.get(key);

            // Keys are stored as decimal strings, so each one parses back to the int written here.
            stream.writeInt(Integer.parseInt(key));
            for (int k = 0; k < stats.length; k++)
                stream.writeShort(stats[k]);
        }
    }
}
