package engine.animation;

import app.render.Point;
import app.render.Renderer;
import app.render.StreamReader;

import java.io.IOException;

/**
 * A set of animations (an .ani record: a file of its own or a bundle entry). An animation is a run
 * of frames; a frame lasts some ticks, carries an event and two boxes, and draws parts taken from
 * the sheets in {@link #sheets}. Layout, big-endian:
 * <pre>
 * s16 animCount, s16 frameCount, s16 partCount, s16 slotCount
 * slotCount x s16         look table copied by copyDefaults: style &lt;&lt; 8 per slot (0 = own look)
 * animCount x {s8 frames, s8 kind, s8 size, s8 offset}    frames of all animations add up to
 *                         frameCount; kind/size/offset are the animation's step values
 * frameCount x 15 s16     frames, animation after animation:
 *                         duration (ticks, >= 1), event (0 none, 1 flip, 2 shake, 3 shake on hit,
 *                         4-8 screen effects, 9 spawn), flag (hasAlpha: 1 = frame events and moves
 *                         on), step, mode (event arguments, 0-15), move (px per frame, 0-15),
 *                         body box x0 y0 x1 y1, hit box x0 y0 x1 y1, parts (count)
 * partCount x 6 s16       parts, frame after frame: sheet, part in that sheet, dx, dy (top-left
 *                         corner relative to the anchor), transform (MIDP 0-7), slot (-1 = none;
 *                         else the part index is raised by the style of that slot)
 * </pre>
 * tools/LevelData.java and tools/StartData.java write such records.
 */
public final class SpriteAtlas {
    /**
     * Shorts per frame record in frames.
     */
    private static final int FRAME = 15;
    /**
     * Shorts per part record in parts.
     */
    private static final int PART = 6;
    /**
     * Index is a part's MIDP transform 0-7, value the transform used when the frame is drawn
     * flipped.
     */
    private static final byte[] MIRRORED = {2, 3, 0, 1, 5, 4, 7, 6};

    /** The sheet table parts are drawn from; callers swap it around their draws. */
    public static SpriteSheet[] sheets;

    /**
     * Frames per animation; a signed byte, so at most 127.
     */
    public byte[] frameCounts;
    /** Per animation: index of its first frame's pair in frameData. */
    public short[] frameStarts;
    /** Two shorts per frame: duration, then the move distance in bits 8-11. */
    public short[] frameData;

    private byte[] steps;
    private short[] frames;
    private short[] parts;
    /**
     * frameCount + 1 running totals of part counts; frame f uses parts partStarts[f] up to
     * partStarts[f + 1].
     */
    private int[] partStarts;
    private short[] defaults;

    /**
     * Reads n big-endian shorts; n 0 gives an empty array.
     */
    static short[] readShorts(StreamReader in, int n) throws IOException {
        short[] values = new short[n];
        for (int i = 0; i < n; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    public static SpriteAtlas read(StreamReader in) {
        SpriteAtlas atlas = new SpriteAtlas();
        try {
            int animCount = in.readShort();
            int frameCount = in.readShort();
            int partCount = in.readShort();
            // slotCount is read here, in file order right after partCount.
            atlas.defaults = readShorts(in, in.readShort());
            atlas.frameCounts = new byte[animCount];
            atlas.frameStarts = new short[animCount];
            atlas.steps = new byte[animCount * 3];
            // f is the running frame total: after animation a it grows by that animation's frame
            // count.
            for (int a = 0, f = 0; a < animCount; f += atlas.frameCounts[a++]) {
                // Stored as f * 2, the pair index in frameData; animations of 3 and 4 frames start
                // at 0 and 6.
                atlas.frameStarts[a] = (short) (f * 2);
                atlas.frameCounts[a] = in.readByte();
                for (int k = 0; k < 3; k++) {
                    atlas.steps[a * 3 + k] = in.readByte();
                }
            }
            atlas.frames = readShorts(in, frameCount * FRAME);
            atlas.parts = readShorts(in, partCount * PART);
            atlas.frameData = new short[frameCount * 2];
            atlas.partStarts = new int[frameCount + 1];
            for (int f = 0; f < frameCount; f++) {
                atlas.frameData[f * 2] = atlas.frames[f * FRAME];
                // Move (field 5, low 4 bits) goes to bits 8-11: move 3 gives 0x300 = 768.
                atlas.frameData[f * 2 + 1] = (short) ((atlas.frames[f * FRAME + 5] & 15) << 8);
                // Field 14 is the part count: counts 2 and 3 give partStarts 0, 2, 5.
                atlas.partStarts[f + 1] = atlas.partStarts[f] + atlas.frames[f * FRAME + 14];
            }
        } catch (IOException e) {
            // A short stream is logged and the partly filled atlas still returned; tables not yet
            // read stay null.
            e.printStackTrace();
        }
        return atlas;
    }

    private int at(int anim, int frame, int field) {
        // frameStarts holds f * 2, so >> 1 gives back the first frame number.
        return ((frameStarts[anim] >> 1) + frame) * FRAME + field;
    }

    public final void markSheets(long[] mask) {
        for (int i = 0; i < parts.length; i += PART) {
            // Sets bit s for each sheet s used: sheet 70 sets bit 6 of mask[1]; mask needs highest
            // sheet / 64 + 1 longs.
            mask[parts[i] / 64] |= 1L << parts[i] % 64;
        }
    }

    /**
     * After this, frame queries and draws fail; only the per-animation tables stay.
     */
    public final void release() {
        frames = null;
        parts = null;
        frameData = null;
    }

    /** One tick of st = {frame, tick}; wraps to {0, 0} after the last tick of the last frame. */
    public final void advanceState(int anim, short[] st) {
        // Durations 2 and 1 step {0,0} {0,1} {1,0} {0,0}.
        if (++st[1] >= getFrameDuration(anim, st[0])) {
            st[1] = 0;
            if (++st[0] >= frameCounts[anim]) {
                st[0] = 0;
            }
        }
    }

    public final boolean isStateAtEnd(int anim, short[] st) {
        int last = frameCounts[anim] - 1;
        // True on the last tick of the last frame, the state just before advanceState wraps.
        return st[0] >= last && st[1] >= getFrameDuration(anim, last) - 1;
    }

    public final int getFrameDuration(int anim, int frame) {
        return frames[at(anim, frame, 0)];
    }

    public final byte getPriority(int anim, int frame) {
        // Field 1 of the frame record, cut to a byte.
        return (byte) frames[at(anim, frame, 1)];
    }

    public final boolean hasAlpha(int anim, int frame) {
        // Field 2, the frame's flag; any nonzero value is true.
        return frames[at(anim, frame, 2)] != 0;
    }

    public final byte getStep(int anim, int frame) {
        // Field 3 cut to a byte.
        return (byte) frames[at(anim, frame, 3)];
    }

    public final byte getMode(int anim, int frame) {
        // Field 4 cut to a byte.
        return (byte) frames[at(anim, frame, 4)];
    }

    /** A fresh {x0, y0, x1, y1}: kind 1 the body box, kind 2 the hit box. */
    public final short[] getCornerRanges(byte kind, int anim, int frame) {
        short[] box = new short[4];
        // Fields 6-9 hold the body box, 10-13 the hit box; any kind but 2 gives the body box.
        System.arraycopy(frames, at(anim, frame, kind == 2 ? 10 : 6), box, 0, 4);
        return box;
    }

    public final byte getPartKind(int anim) {
        return steps[anim * 3];
    }

    public final byte getPartSize(int anim) {
        return steps[anim * 3 + 1];
    }

    public final byte getPartOffset(int anim) {
        return steps[anim * 3 + 2];
    }

    public final short[] copyDefaults() {
        // A copy, so callers can change looks without touching the atlas's table.
        return defaults.clone();
    }

    public final void drawPart(Renderer renderer, int anim, int frame, Point pos, boolean flipH) {
        // Uses the atlas's own look table.
        drawWithState(renderer, anim, frame, pos, flipH, defaults);
    }

    /** Draws a frame; looks holds style &lt;&lt; 8 per slot (see copyDefaults). */
    public final void drawWithState(Renderer renderer, int anim, int frame, Point pos, boolean flipH, short[] looks) {
        // Frame number across all animations, as partStarts is indexed.
        int f = at(anim, frame, 0) / FRAME;
        for (int i = partStarts[f] * PART; i < partStarts[f + 1] * PART; i += PART) {
            SpriteSheet sheet = sheets[parts[i]];
            // Parts whose sheet is not in the table are skipped.
            if (sheet == null) {
                continue;
            }
            int part = parts[i + 1];
            int slot = parts[i + 5];
            if (looks != null && slot >= 0 && slot < looks.length) {
                // Slot -1 or out of range keeps the stored part; style 2 (0x200) turns part 5 into
                // 7.
                part += looks[slot] >> 8;
            }
            int x = parts[i + 2];
            int transform = parts[i + 4];
            if (flipH) {
                // Mirrors the offset about the anchor: dx 4 on a 10-wide part lands at -14.
                x = -x - sheet.drawnWidth(part, transform);
                transform = MIRRORED[transform];
            }
            // dy is never mirrored; flips are horizontal only.
            sheet.draw(renderer, part, pos.x + x, pos.y + parts[i + 3], (byte) transform);
        }
    }
}
