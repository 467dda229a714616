package engine.script;

import app.render.StreamReader;

import java.io.IOException;

/**
 * A level's scripts and texts, read from the level file after the map part, plus the one global
 * store of script variables (flags are variables too). Script section layout, big-endian:
 * <pre>
 * s16 layerCount                     one script per layer (a unit's attrs[5])
 * layerCount x { s16 entryCount; entryCount x { s16 n, n bytes trigger; s16 m, m bytes block } }
 * s16 textCount, textCount x utf     texts for lookup (opcode 10)
 * </pre>
 * Trigger: mode, condition count, then conditions {opcode, args}. Block: step count, then actions
 * {opcode, args}. Argument widths in bytes (signed, big-endian), per opcode, are in CONDITIONS and
 * ACTIONS below; action 28 is followed by count x 2-byte unit ids, action 29 by count x the
 * arguments of action 3. An empty section is 4 zero bytes.
 */
public final class MapCodec {
    /**
     * One digit per argument giving its width in bytes, indexed by condition opcode; an empty
     * string means no arguments.
     */
    private static final String[] CONDITIONS = {
        "112", "112", "112", "", "212", "11", "2112", "211", "212", "11"
    };
    /**
     * The same for the 35 action opcodes, 0 to 34; a larger opcode throws in readValue.
     */
    private static final String[] ACTIONS = {
        "2111", "2122111", "1221", "2221", "2", "21122", "1111", "122", "121", "121",
        "11122", "1111", "121", "", "1", "111", "112", "", "2", "",
        "21", "111", "12", "221", "2", "21", "2", "1", "1", "1",
        "1", "11", "11", "1", "1"
    };
    /**
     * Static, so one set of 128 variables is shared by every level and instance; only clear()
     * empties it.
     */
    private static short[] vars = new short[128];

    private byte[][][] triggers;
    private byte[][][] blocks;
    private String[] texts;

    public final void read(StreamReader in) throws IOException {
        // Counts are signed shorts; a negative one makes the array allocation throw.
        int layers = in.readShort();
        triggers = new byte[layers][][];
        blocks = new byte[layers][][];
        for (int l = 0; l < layers; l++) {
            int entries = in.readShort();
            triggers[l] = new byte[entries][];
            blocks[l] = new byte[entries][];
            for (int e = 0; e < entries; e++) {
                in.readBytes(triggers[l][e] = new byte[in.readShort()]);
                in.readBytes(blocks[l][e] = new byte[in.readShort()]);
            }
        }
        texts = new String[in.readShort()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = in.readString();
        }
    }

    public final void release() {
        // After release the getters throw NullPointerException until read runs again; the
        // variables are untouched.
        triggers = null;
        blocks = null;
        texts = null;
    }

    public final byte[][] getTriggers(int layer) {
        return triggers[layer];
    }

    public final byte[][] getBlocks(int layer) {
        return blocks[layer];
    }

    public final String lookup(int textId) {
        return texts[textId];
    }

    private static int value(byte[] code, int at, int width) {
        // Width 1 is one sign-extended byte; any other width reads two bytes big-endian as a
        // short. Example: 0x01 0x02 gives 258, 0xFF 0xFE gives -2.
        return width == 1 ? code[at] : (short) (code[at] << 8 | code[at + 1] & 0xFF);
    }

    /** Reads action argument pos of opcode at the block cursor and moves the cursor past it. */
    public static int readValue(ScriptContext c, int opcode, int pos) {
        // A pos at or past the opcode's argument count throws StringIndexOutOfBoundsException.
        int width = ACTIONS[opcode].charAt(pos) - '0';
        int v = value(c.getBlock(), c.blockCursor, width);
        c.blockCursor += width;
        return v;
    }

    /** The same for condition arguments, at the trigger cursor. */
    public static int readValueOf(ScriptContext c, int opcode, int pos) {
        int width = CONDITIONS[opcode].charAt(pos) - '0';
        int v = value(c.getCode(), c.cursor, width);
        c.cursor += width;
        return v;
    }

    /** New game: every variable back to 0. */
    public static void clear() {
        vars = new short[vars.length];
    }

    /** After a level load. Variables live across levels, and var 7 was just counted by the level. */
    public static void prepare() {
    }

    public static short getVar(int index) {
        return vars[index];
    }

    public static void setVar(int index, short value) {
        vars[index] = value;
    }
}
