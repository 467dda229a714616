import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the level data into src/main/assets (run from the project root: java tools/LevelData.java):
 * res/levels/0..66.level (map/TileMap.readMapData, script/MapCodec.read, LevelScene.loadLevelData),
 * res/maps/config.mi/.bi/.atoms (map/TileLayer.load, TileMap.loadMap), the unit atlases
 * res/animations/N.ani + res/atoms/N.atom (animation/SpriteAtlas, SpriteSheet) and res/layers.bin
 * (map/TileLayerLoader: projectile groups only). Atlas ids: 0 player, 1 monster, 2 dropped items,
 * 3 boss, 4 NPC and signs, 5 icons (from StartData), 6 effects (GameAssets effectAnimId); GameAssets
 * entries (res/index.bin, from StartData): 0 player, 1 monster, 2 scripted figure, 3 stage goals
 * (row 15-17: time s, combo, max). res/sounds.bin: the player's frame sounds (audio/SoundManager).
 * Level 0: an elder (talk, choice, camera pan), two monsters, a boss, a goal sign (animation screen,
 * result). Level 1: a quest elder, a shopkeeper, three monsters (the quest
 * takes two, so the stage goes on to its submission) and a goal sign. Levels 2-66: the first
 * two maps of each stage have a door to the next map (map change); the others a monster and a goal sign.
 * Levels 2-46 set scroll mode 2, so their band's background (StartData's img/*_mid_bg.png) is drawn.
 */
public class LevelData {
    static final Path OUT = Path.of("src/main/assets/res");
    /**
     * 40 x 15 tiles of 16 pixels make maps of 640 x 240.
     */
    static final int W = 40, H = 15, T = 16;
    /** Argument widths per condition and action opcode, as in engine.script.MapCodec. */
    static final String[] CONDITIONS = {"112", "112", "112", "", "212", "11", "2112", "211", "212", "11"};
    static final String[] ACTIONS = {"2111", "2122111", "1221", "2221", "2", "21122", "1111", "122", "121", "121",
        "11122", "1111", "121", "", "1", "111", "112", "", "2", "", "21", "111", "12", "221", "2", "21", "2", "1",
        "1", "1", "1", "11", "11", "1", "1"};

    /**
     * Width 2 writes the high byte first. write keeps only the low 8 bits, so 300 gives 0x01 0x2C
     * and -300 gives 0xFE 0xD4, and a width-1 argument keeps only its low byte.
     */
    static byte[] code(String widths, int op, int... args) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(op);
        for (int i = 0; i < args.length; i++) {
            if (widths.charAt(i) == '2') {
                b.write(args[i] >> 8);
            }
            b.write(args[i]);
        }
        return b.toByteArray();
    }

    static byte[] cond(int op, int... args) {
        return code(CONDITIONS[op], op, args);
    }

    static byte[] act(int op, int... args) {
        return code(ACTIONS[op], op, args);
    }

    /** var idx == value (condition 2, compare 0). */
    static byte[] varIs(int idx, int value) {
        return cond(2, idx, 0, value);
    }

    /** Action 16 with op 1: set variable idx (or run the game action listed at idx). */
    static byte[] set(int idx, int value) {
        return act(16, idx, 1, value);
    }

    /** Action 10: text page (style 0, name before the colon) or a HUD message (style 4). */
    static byte[] say(int style, int textId) {
        // Widths are 1, 1, 1, 2, 2, so the text id goes out as a short.
        return act(10, style, 0, 0, 1, textId);
    }

    /** One script entry: trigger {mode, condition count, conditions}, block {step count, actions}. */
    static byte[][] entry(int mode, byte[][] conds, byte[]... actions) {
        // Counts are single bytes, so more than 255 conditions or steps wrap.
        return new byte[][] {join(new byte[] {(byte) mode, (byte) conds.length}, conds), join(new byte[] {(byte) actions.length}, actions)};
    }

    static byte[][] when(byte[]... conds) {
        return conds;
    }

    static byte[] join(byte[] head, byte[][] parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(head);
        for (byte[] p : parts) {
            b.writeBytes(p);
        }
        return b.toByteArray();
    }

    /** One level: rows (row 0 the player), script layers (lists of entries) and texts. */
    static class Level {
        final List<short[]> rows = new ArrayList<>();
        final List<List<byte[][]>> layers = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final byte[] walls = new byte[W * H];
        /**
         * Bit n loads atlas n. Bits 0 (player), 2 (items), 5 (icons) and 6 (effects) are set in
         * every level, and row adds the rest.
         */
        long anims = 1 | 1 << 2 | 1 << 5 | 1 << 6, atoms = 1 | 1 << 2 | 1 << 5 | 1 << 6;
        /** Scene flags: 2 sets TileMap's scroll mode 2, in which BannerBackground draws. */
        int flags;

        Level() {
            for (int y = 0; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    // Walls run along the top four rows, the bottom row and both side columns.
                    walls[y * W + x] = (byte) (y < 4 || y == H - 1 || x == 0 || x == W - 1 ? 1 : 0);
                }
            }
            row(0, 24, 3, -1, 0, 48, 160, 17);
            // Row 1 holds the stage goals (entry 3): 90 s, combo 8 and max 4 in slots 15-17.
            row(3, 2, 0, -1, -1, 0, 0, 18)[15] = 90;
            rows.get(1)[16] = 8;
            rows.get(1)[17] = 4;
        }

        /** A row: entry, flags, state, script layer, atlas, x, y, length; bounds 100 x 80 around x, y. */
        short[] row(int entry, int flags, int state, int layer, int atlas, int x, int y, int length) {
            short[] r = new short[length];
            // Slot 1 is the row's own index, which level1 uses to replace it. Bounds run from x -
            // 50 to x + 50 and from y - 60 to y + 20. A length under 14 throws here.
            int[] head = {entry, rows.size(), flags, state, 0, layer, atlas, 0, x, y, x - 50, y - 60, x + 50, y + 20};
            for (int i = 0; i < head.length; i++) {
                r[i] = (short) head[i];
            }
            rows.add(r);
            // No atlas (-1) marks nothing. The shift uses only the low 6 bits, so ids above 63
            // would wrap.
            if (atlas >= 0) {
                anims |= 1L << atlas;
                atoms |= 1L << atlas;
            }
            return r;
        }

        /** A monster (atlas 1, stats sprite 1) or, with boss set, the boss (atlas 3, sprite 2). */
        void monster(int x, int y, boolean boss) {
            // Flags 26 (2 | 8 | 16) and state 3. The row has 44 slots so that the stats below, up
            // to slot 42, fit.
            short[] r = row(1, 2 | 8 | 16, 3, -1, boss ? 3 : 1, x, y, 44);
            int[][] set = {{17, 160}, {18, 60}, {19, 60}, {20, 30}, {21, 34}, {22, 14}, {26, 30}, {28, 60},
                {29, boss ? 2 : 1}, {30, 1}, {34, 40}, {37, 1}, {38, boss ? 0 : 600}, {42, boss ? 1 : 0}};
            for (int[] s : set) {
                r[s[0]] = (short) s[1];
            }
        }

        /** A scripted figure (atlas 4, animation = look: 0 elder, 1 goal sign, 2 door, 3 shop); 4 = always in view. */
        short[] figure(int look, int layer, int x, int y, boolean always) {
            // Slot 7, left at 0 by row, is the animation, so a look must be below 4, the number of
            // animations atlas 4 has.
            short[] r = row(2, 2 | 8 | 16 | (always ? 4 : 0), 3, layer, 4, x, y, 17);
            r[7] = (short) look;
            r[16] = 1;
            return r;
        }

        int text(String s) {
            texts.add(s);
            return texts.size() - 1;
        }

        int layer(byte[][]... entries) {
            layers.add(List.of(entries));
            // The returned index is the value a row's layer slot takes.
            return layers.size() - 1;
        }

        /** The goal sign at x: when every monster is down (var 7 back at 1) the stage is saved and ends. */
        void goal(int x, byte[]... before) {
            List<byte[]> steps = new ArrayList<>(List.of(before));
            steps.add(say(4, text("Stage clear!")));
            steps.add(set(9, 0));
            steps.add(set(8, 0));
            // The given steps run before the message and the two variable writes. All of them
            // share one block, so there can be at most 255.
            figure(1, layer(entry(4, when(varIs(7, 1)), steps.toArray(new byte[0][]))), x, 120, true);
        }

        /** A door at x leading to map id, to tile (3, 9). */
        void door(int x, int id) {
            // Action 2 has widths 1, 2, 2, 1: the map id as a byte, and tile 3, 9 as shorts.
            figure(2, layer(entry(0, when(), act(2, id, 3, 9, 0))), x, 120, false);
        }
    }

    static Level level0() {
        Level l = new Level();
        int ask = l.text("Elder：Monsters came from the east. Will you drive them out?");
        int yes = l.text("Elder：Thank you! Their boss waits at the far end.");
        int no = l.text("Then at least stay out of their way.");
        // var 20: 0 not met, 1 asked (answer in choice 0: 0 yes, 1 no), 2 done
        l.figure(0, l.layer(
            entry(0, when(varIs(20, 0)), say(0, ask), act(33, 0), set(20, 1)),
            entry(4, when(varIs(20, 1), cond(9, 0, 0)), say(0, yes), act(23, 34, 9, 20), set(20, 2)),
            entry(4, when(varIs(20, 1), cond(9, 0, 1)), say(4, no), set(20, 2))), 100, 160, false);
        l.monster(260, 170, false);
        l.monster(340, 130, false);
        l.monster(560, 150, true);
        l.goal(600, act(31, 1, 0));
        return l;
    }

    static Level level1() {
        Level l = new Level();
        // the elder offers the quests of chapter 0 (row slot 17) and the shopkeeper opens shop list 0, both on Hit
        short[] elder = l.figure(0, l.layer(entry(1, when(), set(3, 0))), 100, 140, false);
        // Extended to 18 slots so that slot 17 exists. The copy replaces the original through its
        // own index, which keeps row order and count.
        elder = java.util.Arrays.copyOf(elder, 18);
        elder[0] = 4;
        l.rows.set(elder[1], elder);
        l.figure(3, l.layer(entry(1, when(), act(34, 0))), 220, 140, false);
        l.monster(300, 150, false);
        l.monster(420, 130, false);
        l.monster(500, 160, false);
        l.goal(560);
        return l;
    }

    /** Levels 2-66: maps 2+3k and 3+3k (k < 20) have a door to the next map, the others end the stage. */
    static Level later(int id) {
        Level l = new Level();
        l.flags = id <= 46 ? 2 : 0;
        // (id - 2) % 3 is the map's place in a three-map stage. Places 0 and 1 get a door and 2
        // ends the stage, so 5 and 6 lead on and 7 ends. From 62 on, every level ends its stage.
        if (id < 62 && (id - 2) % 3 < 2) {
            l.door(560, id + 1);
        } else {
            l.monster(300, 150, false);
            l.goal(560);
        }
        return l;
    }

    static byte[] level(Level l) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(W);
        out.writeShort(H);
        out.write(new byte[] {T, T, 0, 0});
        // Three layers of W * H bytes: walls, an all -1 layer, then walls again.
        for (int i = 0; i < W * H; i++) {
            out.writeByte(l.walls[i]);
        }
        out.write(filled(-1));
        out.write(l.walls);
        out.writeShort(l.layers.size());
        for (List<byte[][]> entries : l.layers) {
            out.writeShort(entries.size());
            for (byte[][] e : entries) {
                for (byte[] part : e) {
                    // Trigger then block, each after its length as a short.
                    out.writeShort(part.length);
                    out.write(part);
                }
            }
        }
        out.writeShort(l.texts.size());
        for (String s : l.texts) {
            // writeUTF writes a 2-byte length and modified UTF-8, so each text must stay under
            // 65536 encoded bytes.
            out.writeUTF(s);
        }
        // Atlas bitmasks for animations and sheets.
        out.writeLong(l.anims);
        out.writeLong(l.atoms);
        out.writeInt(0);
        out.writeInt(l.flags);
        out.writeShort(0);
        out.writeShort(l.rows.size());
        int offset = 0;
        // The row offset table is 0, then each row's end in bytes. Rows of 17 and 18 shorts give
        // 0, 34, 70.
        out.writeInt(0);
        for (short[] r : l.rows) {
            out.writeInt(offset += r.length * 2);
        }
        for (short[] r : l.rows) {
            for (short v : r) {
                out.writeShort(v);
            }
        }
        return bytes.toByteArray();
    }

    static byte[] filled(int v) {
        byte[] b = new byte[W * H];
        java.util.Arrays.fill(b, (byte) v);
        return b;
    }

    /** SpriteSheet record: one w x h box per word side by side, colours from hue on. */
    static byte[] atom(int w, int h, float hue, String... words) throws IOException {
        BufferedImage img = new BufferedImage(w * words.length, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // At most 11 points, and smaller for short boxes: h 16 gives 8.
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(11, h / 2)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(words.length);
        for (int i = 0; i < words.length; i++) {
            // getHSBColor keeps only the fractional part of the hue, so hues past 1 wrap round.
            g.setColor(Color.getHSBColor(hue + i * 0.09f, 0.7f, 0.9f));
            g.fillRect(i * w, 0, w, h);
            g.setColor(Color.BLACK);
            g.drawRect(i * w, 0, w - 1, h - 1);
            int y = h / 2;
            // Each space starts a new line, stacked down from the middle.
            for (String line : words[i].split(" ")) {
                g.drawString(line, i * w + (w - g.getFontMetrics().stringWidth(line)) / 2, y);
                y += g.getFontMetrics().getHeight() - 2;
            }
            for (int v : new int[] {i * w, 0, w, h}) {
                out.writeShort(v);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        out.writeInt(png.size());
        png.writeTo(out);
        return bytes.toByteArray();
    }

    /**
     * SpriteAtlas record: animation a has frames[a] frames of dur ticks drawing part a of sheet id,
     * a w x h box standing on the anchor; animations 1 and 2 (walk, run) move 3 and 6 px a frame,
     * animations in hits also hit, in their last frame, a box reaching reach px ahead; the player's
     * animation 7 (running attack) ends spawning projectile group 1 (event 9, mode 1).
     */
    static byte[] atlas(int id, int[] frames, int dur, int w, int h, int reach, int... hits) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int n = 0;
        for (int f : frames) {
            n += f;
        }
        // Animation count, frame count, part count (one part per frame), then 0.
        for (int v : new int[] {frames.length, n, n, 0}) {
            out.writeShort(v);
        }
        for (int f : frames) {
            // The frame count is a signed byte, so an animation holds at most 127 frames.
            out.write(new byte[] {(byte) f, 4, 4, 1});
        }
        List<Integer> owner = new ArrayList<>();
        for (int a = 0; a < frames.length; a++) {
            boolean hit = false;
            for (int k : hits) {
                hit |= k == a;
            }
            for (int f = 0; f < frames[a]; f++) {
                owner.add(a);
                // Only the last frame of a hitting animation gets a box, reaching from the anchor
                // up h and forward by reach.
                int[] box = hit && f == frames[a] - 1 ? new int[] {0, -h, reach, 0} : new int[4];
                int shot = id == 0 && a == 7 && f == frames[a] - 1 ? 1 : 0;
                // The body box runs from -w / 2 to w - w / 2, so odd widths still cover w: 45
                // gives -22 to 23.
                for (int v : new int[] {dur, shot * 9, 1, 0, shot, a == 1 ? 3 : a == 2 ? 6 : 0, -w / 2, -h, w - w / 2, 0, box[0], box[1], box[2], box[3], 1}) {
                    out.writeShort(v);
                }
            }
        }
        for (int a : owner) {
            // Each frame draws part a of sheet id, so the sheet needs a part for every animation.
            for (int v : new int[] {id, a, -w / 2, -h, 0, -1}) {
                out.writeShort(v);
            }
        }
        return bytes.toByteArray();
    }

    /** Per state 3..29 (animation = state - 3): the word drawn for it. */
    static final String[] STATES = {"stand", "walk", "run", "hit 1", "hit 2", "hit 3", "hit 4", "throw", "skill 1",
        "skill 2", "skill 3", "skill 4", "skill 5", "skill 6", "skill 7", "skill 8", "skill 9", "skill 10", "rise",
        "hurt", "hurt", "hurt", "hurt", "down", "jump", "wait", "back"};

    static void unit(int id, String name, float hue, int w, int h, int reach, int... hits) throws IOException {
        String[] words = new String[STATES.length];
        int[] frames = new int[STATES.length];
        for (int i = 0; i < words.length; i++) {
            words[i] = name + " " + STATES[i];
            // Stand has one frame and every other state three: 1 + 26 * 3 = 79 frames.
            frames[i] = i == 0 ? 1 : 3;
        }
        write("atoms/" + id + ".atom", atom(w, h, hue, words));
        write("animations/" + id + ".ani", atlas(id, frames, 2, w, h, reach, hits));
    }

    static void write(String name, byte[] data) throws IOException {
        Path p = OUT.resolve(name);
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    public static void main(String[] args) throws IOException {
        unit(0, "Hero", 0.55f, 30, 46, 40, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17);
        unit(1, "Foe", 0.0f, 30, 42, 30, 3, 4, 5, 6, 19);
        unit(3, "Boss", 0.8f, 44, 60, 40, 3, 4, 5, 6, 19);
        // dropped items: animation 2i drops, 2i+1 lies on the ground until taken
        write("atoms/2.atom", atom(16, 16, 0.15f, "+HP", "HP", "+MP", "MP"));
        write("animations/2.ani", atlas(2, new int[] {2, 1, 2, 1}, 4, 16, 16, 0));
        write("atoms/4.atom", atom(36, 48, 0.3f, "Elder", "Goal", "Door", "Shop"));
        write("animations/4.ani", atlas(4, new int[] {1, 1, 1, 1}, 4, 36, 48, 0));
        // effects, a box of its own colour each: 0 shot, 1 its burst, 2 overdrive blast, 42 monster mark,
        // 46 and 47 hit orbs, 48 overdrive aura
        String[] fx = new String[49];
        int[] ones = new int[49];
        java.util.Arrays.fill(fx, "");
        java.util.Arrays.fill(ones, 1);
        write("atoms/6.atom", atom(12, 12, 0.6f, fx));
        // Animations 0 and 2, the shot and the overdrive blast, are the ones that hit.
        write("animations/6.ani", atlas(6, ones, 2, 12, 12, 12, 0, 2));
        // map layers: tile 0 floor, 1 wall, both from config.atoms sheet 0
        write("maps/config.mi", new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 15, 1, 0, 0, 0, 0, 2, 0, 0, 0, 1, 2, 0, 0, 1, 0});
        write("maps/config.bi", new byte[] {0, 0, 0, 0, 0, 0, 0, 0});
        ByteArrayOutputStream atoms = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(atoms);
        byte[] tiles = atom(T, T, 0.1f, "", "");
        // Read as offsets, this gives sheet 0 the bytes from 0 to tiles.length. The seven sheets
        // after it start and end there, so they hold nothing.
        out.writeInt(0);
        for (int i = 0; i < 8; i++) {
            out.writeInt(tiles.length);
        }
        out.write(tiles);
        write("maps/config.atoms", atoms.toByteArray());
        // key orders (puzzle/sim/KeyOrderTable): {keys..., kind (higher wins, on a tie the first), held (1 = repeats while held),
        // action (1 move, 2 run, 3 attack, 4 skill slot), frames allowed between keys, argument}
        int[][] orders = {{4, 1, 1, 1, 8, 0}, {8, 1, 1, 1, 8, 1}, {1, 1, 1, 1, 8, 2}, {2, 1, 1, 1, 8, 3},
            {262144, 3, 0, 3, 8, 0}, {4, 4, 3, 1, 2, 8, 0}, {8, 8, 3, 1, 2, 8, 1}, {2, 262144, 4, 0, 4, 8, 0},
            {1, 262144, 4, 0, 4, 8, 1}};
        out = new DataOutputStream(atoms = new ByteArrayOutputStream());
        out.writeByte(orders.length);
        for (int[] o : orders) {
            // The key count comes first, then the keys as ints and the last five fields as bytes.
            // For example, {4, 4, 3, 1, 2, 8, 0} is key 4 twice, kind 3, held, run, 8 frames,
            // argument 0.
            out.writeByte(o.length - 5);
            for (int i = 0; i < o.length; i++) {
                if (i < o.length - 5) {
                    out.writeInt(o[i]);
                } else {
                    out.writeByte(o[i]);
                }
            }
        }
        write("orders.bin", atoms.toByteArray());
        // projectile groups (core/projectile/ProjectileTable) after an empty tile-layer list, then three
        // empty lists; rows {0, atlas, sprite, 0, angle, speed, hit sprite, ax, ay, dx, dy, flags
        // (16 = keep moving), delay, 0}: group 1 the player's shot, 33 the overdrive burst of 8 shots
        out = new DataOutputStream(atoms = new ByteArrayOutputStream());
        out.writeShort(0);
        out.writeShort(34);
        for (int g = 0; g < 34; g++) {
            // Group 1 has one shot. Group 33 has eight, at angles 0 to 315 in 45-degree steps, a
            // full circle. The rest are empty.
            int n = g == 1 ? 1 : g == 33 ? 8 : 0;
            out.writeShort(n);
            for (int i = 0; i < n; i++) {
                for (int v : new int[] {0, 6, g == 1 ? 0 : 2, 0, i * 45, 8, 1, 0, 0, 10, -24, 16, 0, 0}) {
                    out.writeShort(v);
                }
            }
        }
        // Three zero shorts, one for each of the three empty lists.
        out.write(new byte[6]);
        write("layers.bin", atoms.toByteArray());
        // frame sounds {atlas, animation, frame, effect}: the player's hits 1-4 and
        // throw (animations 3-7) and skills 1-10 (8-17) sound in frame 1, the swing before the hit:
        // hits 45-48, the throw 49, skills 50
        out = new DataOutputStream(atoms = new ByteArrayOutputStream());
        out.writeShort(15);
        for (int a = 3; a <= 17; a++) {
            // 42 + a gives 45-48 for the hits, 7 gives 49, and 8-17 give 50.
            for (int v : new int[] {0, a, 1, a < 7 ? 42 + a : a == 7 ? 49 : 50}) {
                out.writeShort(v);
            }
        }
        write("sounds.bin", atoms.toByteArray());
        for (int id = 0; id <= 66; id++) {
            write("levels/" + id + ".level", level(id == 0 ? level0() : id == 1 ? level1() : later(id)));
        }
    }
}
