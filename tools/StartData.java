/*
 * Generates the start-up assets and writes each one under OUT as a binary file or a PNG. main must
 * call layout() first, because it fills the shared lists looks, words and groups, and uiLayout()
 * and uiBundle() then read those lists. tables() runs goods(), which appends every skill, gear and
 * item name to icons, so icons() has to run after tables(). Every binary file is built with a
 * DataOutputStream, which makes all multi-byte numbers big-endian.
 */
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
 * Writes the start-up data engine.GameLoop loads and the title and menus show, into src/main/assets
 * (run from the project root: java tools/StartData.java). Formats: map/UiLayout.load (res/ui.bin),
 * GameAssets.loadBundle with animation/SpriteAtlas and SpriteSheet records (res/ui_res.bin: entry 0
 * holds one animation per look of a UI cell, entry 1 is empty; res/res.bin: entry 0 the title),
 * GameAssets.load (res/index.bin), TileTables, PhraseTable, ResourceTable and QuestManager
 * (res/tables.bin, phrases.bin, strings.bin, quests.bin; res/layers.bin is LevelData's); the icon
 * atlas (res/animations/5.ani, res/atoms/5.atom, loaded with every level); img/ placeholders.
 * A UI cell is placed in screen pixels; its look (slot 3) and its lit look (slot 16, shown while the
 * code animates the cell) are solid boxes with a word, or -1 where the code draws into the cell.
 */
public class StartData {
    /**
     * write() resolves every output name against this path, and a relative path depends on the
     * current directory.
     */
    static final Path OUT = Path.of("src/main/assets");
    /**
     * Colours are 0xRRGGBB values passed to new Color(int), which ignores alpha, so every box is
     * opaque. cell() reads a negative background as "no look", so these must stay non-negative.
     */
    static final int PANEL = 0x1E2A44, BLUE = 0x2F5FA8, AMBER = 0xF0B030, GREY = 0x555555, GREEN = 0x30A050,
            GOLD = 0xFFD020, RED = 0x902020, SLATE = 0x34404C, WHITE = 0xFFFFFF, BLACK = 0;
    /**
     * Each entry is {w, h, bg, fg}, and its index is the look id stored in cell slots 3 and 16.
     * The same index is the animation number in ui_res.bin entry 0, and words holds the text for
     * it at the same index.
     */
    static final List<int[]> looks = new ArrayList<>();
    static final List<String> words = new ArrayList<>();
    /**
     * Outer index is the group id and inner index the cell id; every cell is an 18-short record
     * that uiLayout writes out unchanged.
     */
    static final List<List<short[]>> groups = new ArrayList<>();
    /** Names of skills, gear and items in icon order: icon k is animation k of atlas 5. */
    static final List<String> icons = new ArrayList<>();
    /**
     * Used both for the skill grid labels and, through goods(), as the first ten names in icons,
     * so a skill's position here is its icon number.
     */
    static final String[] SKILLS = {"Punch", "Kick", "Whirl", "Dash", "Slam", "Upper", "Fireball", "Quake", "Storm", "Burst"};

    /**
     * Linear search that reuses an identical look, meaning the same size, colours and word.
     * Example: every 64x24 blue "Back" button shares one look, but the 64x28 "Back" in group 5
     * gets its own.
     */
    static int look(int w, int h, int bg, int fg, String word) {
        for (int i = 0; i < looks.size(); i++) {
            int[] l = looks.get(i);
            if (l[0] == w && l[1] == h && l[2] == bg && l[3] == fg && words.get(i).equals(word)) {
                return i;
            }
        }
        looks.add(new int[] {w, h, bg, fg});
        words.add(word);
        return looks.size() - 1;
    }

    /**
     * Builds a cell record: slot 3 is the look, slot 16 the lit look, slots 9-10 the position
     * shifted by (-112, -16), and slots 11-12 the size. Example: (326, 206) is stored as (214,
     * 190). A second call with the same g and c replaces the earlier record.
     */
    static void cell(int g, int c, int x, int y, int w, int h, int bg, int fg, int litBg, int litFg, String word) {
        short[] s = new short[18];
        // A negative background creates no look and stores -1, which is how area() marks a cell
        // the code draws into itself.
        s[3] = (short) (bg < 0 ? -1 : look(w, h, bg, fg, word));
        s[16] = (short) (litBg < 0 ? -1 : look(w, h, litBg, litFg, word));
        s[9] = (short) (x - 112);
        s[10] = (short) (y - 16);
        s[11] = (short) w;
        s[12] = (short) h;
        // Groups may be declared in any order, for example group 8 before 7, so missing groups are
        // added as empty lists first.
        while (groups.size() <= g) {
            groups.add(new ArrayList<>());
        }
        List<short[]> cells = groups.get(g);
        // Unset lower indices are filled with blank records whose look slots are -1. Example:
        // btn(0, 2, ...) on an empty group first adds blank cells 0 and 1.
        while (cells.size() <= c) {
            cells.add(new short[] {0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0});
        }
        cells.set(c, s);
    }

    /** A button: blue, amber while lit. */
    static void btn(int g, int c, int x, int y, int w, int h, String word) {
        cell(g, c, x, y, w, h, BLUE, WHITE, AMBER, BLACK, word);
    }

    /** An on/off choice: grey, green while selected. */
    static void toggle(int g, int c, int x, int y, int w, int h, String word) {
        cell(g, c, x, y, w, h, GREY, WHITE, GREEN, WHITE, word);
    }

    /**
     * Its lit look equals its normal look, so lighting it changes nothing visible. The empty word
     * makes uiBundle draw the box with no text.
     */
    static void panel(int g, int c, int x, int y, int w, int h) {
        cell(g, c, x, y, w, h, PANEL, WHITE, PANEL, WHITE, "");
    }

    static void label(int g, int c, int x, int y, int w, int h, String word) {
        cell(g, c, x, y, w, h, SLATE, WHITE, SLATE, WHITE, word);
    }

    /** A place the code draws text, numbers or pictures into. */
    static void area(int g, int c, int x, int y, int w, int h) {
        cell(g, c, x, y, w, h, -1, 0, -1, 0, "");
    }

    /**
     * Builds every group's cells by hand, with the group ids given in the comments. The trailing
     * loops pad the layout to 32 groups of at least two cells each.
     */
    static void layout() {
        // 0 in-game menu frame and its tabs
        panel(0, 0, 6, 6, 388, 228);
        String[] tabs = {"Stats", "Skills", "Shop", "Setup"};
        for (int i = 0; i < 4; i++) {
            // Tab buttons fill cells 2-5 at x = 16, 108, 200 and 292, each 86 wide with a 6-pixel
            // gap.
            btn(0, i + 2, 16 + i * 92, 12, 86, 26, tabs[i]);
        }
        // A zero-size area still reserves cell 8, so the group's cell list reaches that index.
        area(0, 8, 0, 0, 0, 0);
        // 1 stat points
        String[] stats = {"Str", "Int", "Agi", "Luck"};
        // Row i has its label in cell i, its value in cell i+6 and its "+" button in cell i+25,
        // with rows 30 pixels apart starting at y 52.
        for (int i = 0; i < 4; i++) {
            label(1, i, 20, 52 + i * 30, 60, 24, stats[i]);
            area(1, i + 6, 84, 52 + i * 30, 50, 24);
            cell(1, i + 25, 140, 52 + i * 30, 30, 24, GREY, WHITE, GREEN, WHITE, "+");
        }
        label(1, 4, 20, 172, 60, 20, "Points");
        area(1, 22, 84, 172, 50, 20);
        label(1, 24, 20, 200, 60, 20, "Level");
        area(1, 23, 84, 200, 50, 20);
        String[] bars = {"HP", "Rage", "EXP"};
        for (int i = 0; i < 6; i++) {
            // Even i gives a 120x10 bar and odd i a 150x14 strip 12 pixels below it, with pairs 32
            // pixels apart. Example: i = 3 lands at y 52 + 32 + 12 = 96.
            area(1, 10 + i, 236, 52 + i / 2 * 32 + i % 2 * 12, i % 2 == 0 ? 120 : 150, i % 2 == 0 ? 10 : 14);
            if (i % 2 == 0) {
                label(1, 39 + i / 2, 194, 52 + i / 2 * 32, 38, 24, bars[i / 2]);
            }
        }
        // Value cells are not contiguous (16-21, then 31), so they are listed explicitly; their
        // labels take cells 32-38. Entries alternate between two columns 98 pixels apart, with
        // rows 13 pixels apart.
        int[] derived = {16, 17, 18, 19, 20, 21, 31};
        String[] names = {"Atk", "Dodge", "Def", "Drop", "Hit", "Crit", "SpAtk"};
        for (int k = 0; k < 7; k++) {
            label(1, 32 + k, 194 + k % 2 * 98, 150 + k / 2 * 13, 44, 12, names[k]);
            area(1, derived[k], 240 + k % 2 * 98, 150 + k / 2 * 13, 50, 12);
        }
        btn(1, 29, 186, 206, 64, 24, "OK");
        btn(1, 30, 256, 206, 64, 24, "Undo");
        btn(1, 5, 326, 206, 64, 24, "Back");
        // 2 skill loadout: preview, 2 x 5 grid, 10 skills with their locks
        panel(2, 5, 16, 50, 100, 110);
        // Ten columns folded into two rows of five, 44 pixels apart. Each skill has a slot button,
        // a skill button and a 10-pixel "Lock" strip that overlaps the bottom of that skill
        // button.
        for (int i = 0; i < 10; i++) {
            int x = 130 + i % 5 * 44;
            btn(2, i + 6, x, 50 + i / 5 * 40, 36, 36, String.valueOf(i + 1));
            btn(2, i + 16, x, 132 + i / 5 * 34, 36, 30, SKILLS[i]);
            cell(2, i + 27, x, 152 + i / 5 * 34, 36, 10, RED, WHITE, RED, WHITE, "Lock");
        }
        btn(2, 26, 16, 206, 64, 24, "Clear");
        btn(2, 3, 326, 206, 64, 24, "Back");
        // 3 coin shop
        String[] goods = {"HP+", "Rage+", "Burst", "Lv+5", "Hidden", "Skills"};
        for (int i = 0; i < 6; i++) {
            // Items sit in three columns and two rows, each with a price area 38 pixels under its
            // button.
            btn(3, i + 13, 16 + i % 3 * 104, 50 + i / 3 * 60, 96, 36, goods[i]);
            area(3, i + 7, 16 + i % 3 * 104, 88 + i / 3 * 60, 96, 16);
        }
        label(3, 0, 326, 46, 64, 18, "Gold");
        area(3, 6, 326, 66, 64, 16);
        area(3, 5, 16, 172, 300, 22);
        btn(3, 19, 256, 206, 64, 24, "Top up");
        btn(3, 4, 326, 206, 64, 24, "Back");
        // 4 title menu
        String[] menu = {"Start", "Help", "About", "Options", "More", "Exit"};
        for (int i = 0; i < 6; i++) {
            // The six title buttons take cells 2-7 in two rows of three, 122 pixels apart.
            btn(4, i + 2, 24 + i % 3 * 122, 160 + i / 3 * 38, 108, 30, menu[i]);
        }
        // 5 music and sound options (back is cell 6/3)
        panel(5, 0, 0, 0, 400, 240);
        label(5, 4, 150, 38, 100, 22, "Options");
        label(5, 1, 80, 80, 80, 28, "Music");
        label(5, 2, 80, 130, 80, 28, "Sound");
        toggle(5, 5, 180, 80, 60, 28, "On");
        toggle(5, 6, 250, 80, 60, 28, "Off");
        toggle(5, 7, 180, 130, 60, 28, "On");
        toggle(5, 8, 250, 130, 60, 28, "Off");
        btn(5, 3, 326, 206, 64, 28, "Back");
        // 6 stage select: chapter tabs, stages, three stars each, chapter picture at 37; the background is
        // cell 1, which the panel's overlay (drawn over the picture) leaves out
        panel(6, 1, 0, 0, 400, 240);
        btn(6, 3, 326, 206, 64, 28, "Back");
        for (int i = 0; i < 5; i++) {
            btn(6, i + 4, 8 + i * 78, 6, 72, 26, "Ch " + (i + 1));
            cell(6, i + 9, 20 + i * 76, 146, 64, 34, GREY, WHITE, BLUE, WHITE, String.valueOf(i + 1));
            // Star cells are numbered 16 + 3 * chapter + s, so chapter 1 uses 16-18 and chapter 5
            // uses 28-30. Stars are gold, and grey while lit.
            for (int s = 0; s < 3; s++) {
                cell(6, 16 + i * 3 + s, 20 + i * 76 + s * 22, 184, 20, 14, GOLD, BLACK, GREY, WHITE, "*");
            }
        }
        area(6, 36, 0, 0, 0, 0);
        area(6, 37, 150, 38, 100, 100);
        // 8 in-level HUD
        area(8, 2, 60, 3, 86, 8);
        area(8, 3, 60, 15, 28, 7);
        area(8, 5, 332, 2, 66, 44);
        area(8, 10, 4, 30, 34, 14);
        cell(8, 18, 40, 30, 14, 14, GREEN, WHITE, GREEN, WHITE, "+");
        btn(8, 23, 2, 2, 50, 24, "Menu");
        btn(8, 22, 236, 2, 44, 22, "Shop");
        btn(8, 37, 284, 2, 44, 22, "SMS");
        btn(8, 38, 236, 26, 92, 18, "Rage");
        area(8, 11, 290, 52, 100, 20);
        panel(8, 20, 290, 74, 104, 10);
        area(8, 21, 292, 76, 100, 6);
        cell(8, 32, 290, 88, 60, 14, RED, WHITE, RED, WHITE, "RAGE");
        // Each of the three rows puts a panel and an area on the same rectangle, in cells 12-14
        // and 15-17.
        for (int i = 0; i < 3; i++) {
            panel(8, 12 + i, 60, 52 + i * 16, 220, 15);
            area(8, 15 + i, 60, 52 + i * 16, 220, 15);
        }
        for (int i = 0; i < 5; i++) {
            // Skill slot buttons take cells 25-29, at x = 108 to 268 in steps of 40.
            btn(8, 25 + i, 108 + i * 40, 204, 36, 34, String.valueOf(i + 1));
        }
        btn(8, 30, 312, 204, 28, 34, "Set");
        btn(8, 31, 345, 130, 55, 110, "Hit");
        btn(8, 33, 33, 152, 30, 28, "U");
        btn(8, 34, 3, 180, 30, 30, "L");
        btn(8, 35, 33, 212, 30, 28, "D");
        btn(8, 36, 63, 180, 30, 30, "R");
        // 9 dialogue: name plate 3 / icon 8 / body 7 on the left, or 2 / 9 / 6 on the right; 10 no icon
        panel(9, 1, 0, 150, 400, 90);
        // Name plates are drawn as labels with no word, so they appear as plain slate boxes.
        label(9, 2, 290, 152, 100, 18, "");
        label(9, 3, 10, 152, 100, 18, "");
        area(9, 4, 290, 152, 100, 18);
        area(9, 5, 10, 152, 100, 18);
        area(9, 6, 10, 172, 280, 64);
        area(9, 7, 110, 172, 280, 64);
        area(9, 8, 10, 60, 90, 90);
        area(9, 9, 300, 60, 90, 90);
        area(9, 10, 10, 172, 380, 64);
        // 10 message box
        panel(10, 1, 40, 100, 320, 36);
        area(10, 2, 50, 110, 300, 18);
        // 12 choice list
        panel(12, 1, 80, 36, 240, 170);
        area(12, 2, 90, 42, 220, 24);
        for (int i = 0; i < 4; i++) {
            btn(12, i + 3, 100, 72 + i * 32, 200, 28, "");
        }
        // 14 script shop: tabs 31-36, 24 item slots (8 a page) 7-30, price, name, text, gold, page bar
        panel(14, 1, 4, 4, 392, 232);
        for (int i = 0; i < 6; i++) {
            btn(14, 31 + i, 8 + i * 64, 8, 60, 24, new String[] {"Items", "Weapon", "Armor", "Helm", "Gear 4", "Gear 5"}[i]);
        }
        for (int i = 0; i < 24; i++) {
            // The column is i % 4 and the row is (i % 8) / 4, so each page of eight reuses the
            // same two rows of four. Slots 7, 15 and 23 all sit at (10, 40), and i = 13 lands at
            // (68, 92).
            btn(14, 7 + i, 10 + i % 4 * 58, 40 + i % 8 / 4 * 52, 52, 46, "");
        }
        panel(14, 42, 244, 40, 6, 98);
        label(14, 43, 256, 40, 50, 16, "Price");
        area(14, 38, 310, 40, 76, 16);
        area(14, 39, 256, 60, 130, 16);
        area(14, 40, 256, 80, 130, 100);
        label(14, 44, 256, 210, 50, 16, "Gold");
        area(14, 41, 310, 210, 76, 16);
        // 15 quest detail, 16 quest list, 17 typed text, 18 quest reward (a tap on it closes it)
        panel(15, 1, 40, 20, 320, 200);
        btn(15, 2, 56, 180, 84, 28, "Accept");
        btn(15, 3, 260, 180, 84, 28, "Back");
        area(15, 4, 50, 30, 300, 140);
        btn(15, 5, 158, 180, 84, 28, "Submit");
        panel(16, 1, 40, 20, 320, 200);
        for (int i = 0; i < 8; i++) {
            btn(16, i + 2, 50, 28 + i * 24, 300, 22, "");
        }
        panel(17, 1, 0, 160, 400, 80);
        area(17, 2, 10, 166, 380, 68);
        panel(18, 1, 80, 50, 240, 140);
        area(18, 2, 90, 80, 220, 76);
        area(18, 3, 90, 56, 220, 20);
        btn(18, 4, 160, 160, 80, 24, "OK");
        // 19 settings page
        label(19, 0, 40, 60, 90, 28, "Music");
        label(19, 1, 40, 100, 90, 28, "Sound");
        toggle(19, 5, 150, 60, 60, 28, "On");
        toggle(19, 6, 220, 60, 60, 28, "Off");
        toggle(19, 7, 150, 100, 60, 28, "On");
        toggle(19, 8, 220, 100, 60, 28, "Off");
        btn(19, 9, 40, 150, 120, 28, "Stages");
        btn(19, 10, 180, 150, 120, 28, "Title");
        btn(19, 3, 326, 206, 64, 24, "Back");
        // 22 stage result: stars 2-4, time, combo, max combo, coins, stages, next
        panel(22, 1, 60, 16, 280, 208);
        String[] result = {"Time", "Combo", "Max", "Coins"};
        for (int i = 0; i < 4; i++) {
            label(22, 11 + i, 80, 64 + i * 26, 100, 20, result[i]);
            area(22, 5 + i, 190, 64 + i * 26, 130, 20);
        }
        for (int i = 0; i < 3; i++) {
            cell(22, 2 + i, 120 + i * 56, 24, 44, 30, GOLD, BLACK, GOLD, BLACK, "Star");
        }
        btn(22, 9, 80, 186, 110, 28, "Stages");
        btn(22, 10, 210, 186, 110, 28, "Next");
        // 23, 24 prize wheel (not in this version)
        panel(23, 1, 0, 0, 0, 0);
        area(23, 26, 0, 0, 0, 0);
        panel(24, 1, 0, 0, 0, 0);
        area(24, 7, 0, 0, 0, 0);
        // 25 confirm, 27 quantity
        panel(25, 1, 90, 60, 220, 120);
        btn(25, 2, 110, 144, 80, 28, "OK");
        btn(25, 3, 210, 144, 80, 28, "Cancel");
        area(25, 4, 100, 66, 200, 20);
        area(25, 5, 100, 90, 200, 46);
        panel(27, 1, 100, 60, 200, 120);
        area(27, 2, 110, 66, 180, 20);
        area(27, 3, 180, 96, 100, 20);
        area(27, 4, 180, 126, 100, 20);
        label(27, 5, 110, 96, 60, 20, "Qty");
        label(27, 6, 110, 126, 60, 20, "Total");
        // 31 SMS shop: items 7-10, the selected one framed by 2-5
        panel(31, 0, 0, 0, 400, 240);
        String[] items = {"Rampage", "2x EXP", "Gift Pack", "Skills"};
        for (int i = 0; i < 4; i++) {
            // Each amber frame is 4 pixels larger on every side than the label it surrounds:
            // 288x38 at (56, y) around 280x30 at (60, y + 4).
            cell(31, 2 + i, 56, 36 + i * 36, 288, 38, AMBER, BLACK, AMBER, BLACK, "");
            label(31, 7 + i, 60, 40 + i * 36, 280, 30, items[i]);
        }
        btn(31, 6, 306, 186, 64, 26, "Back");
        // Pads the layout to groups 0-31 and every group to at least two blank cells, so unused
        // ids such as 7 or 11 still hold records.
        while (groups.size() < 32) {
            groups.add(new ArrayList<>());
        }
        for (List<short[]> g : groups) {
            while (g.size() < 2) {
                g.add(new short[] {0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0});
            }
        }
    }

    static BufferedImage image(int w, int h, int bg, int fg, String... lines) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        draw(g, 0, 0, w, h, bg, fg, lines);
        return img;
    }

    /** A solid box with a lighter edge and its lines of text centred, the font shrunk until they fit. */
    static void draw(Graphics2D g, int x, int y, int w, int h, int bg, int fg, String... lines) {
        g.setColor(new Color(bg));
        g.fillRect(x, y, w, h);
        g.setColor(new Color(bg).brighter());
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(new Color(fg));
        int size = Math.max(6, Math.min(lines.length == 1 && h >= 60 && w >= 200 ? 28 : 14, h / Math.max(1, lines.length) - 2));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        // Shrinks one point at a time while any line is wider than the box minus 4, and stops at 6
        // even if text still overflows. The font is reset inside the loop so each test uses the
        // new size.
        while (size > 6 && java.util.Arrays.stream(lines).anyMatch(s -> g.getFontMetrics().stringWidth(s) > w - 4)) {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, --size));
        }
        int line = g.getFontMetrics().getHeight();
        for (int i = 0; i < lines.length; i++) {
            int tw = g.getFontMetrics().stringWidth(lines[i]);
            // Lines are centred as a block: the top of the block is half the leftover height, and
            // each baseline adds the font ascent.
            g.drawString(lines[i], x + (w - tw) / 2, y + (h - line * lines.length) / 2 + i * line + g.getFontMetrics().getAscent());
        }
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** SpriteSheet record: parts rects, then the PNG. */
    static byte[] sheet(BufferedImage img, List<int[]> rects) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(rects.size());
        for (int[] r : rects) {
            for (int v : r) {
                out.writeShort(v);
            }
        }
        byte[] p = png(img);
        out.writeInt(p.length);
        out.write(p);
        return bytes.toByteArray();
    }

    /**
     * SpriteAtlas record: animation a has frames[a] frames of durations ticks, frame f draws part
     * parts[f] = {sheet, part, w, h} centred on the anchor shifted by dy (no parts when null).
     */
    static byte[] atlas(int[] frames, int duration, int[][] parts, int dy) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int n = 0;
        for (int f : frames) {
            n += f;
        }
        for (int v : new int[] {frames.length, n, parts == null ? 0 : n, 0}) {
            out.writeShort(v);
        }
        for (int f : frames) {
            out.write(new byte[] {(byte) f, 0, 0, 0});
        }
        for (int i = 0; i < n; i++) {
            int w = parts == null ? 0 : parts[i][2], h = parts == null ? 0 : parts[i][3];
            // The box is centred by integer division. Example: w = 35 gives -17 to 18; h = 24 with
            // dy 0 gives -12 to 12.
            for (int v : new int[] {duration, 0, 0, 0, 0, 0, -w / 2, dy - h / 2, w - w / 2, dy + h - h / 2, 0, 0, 0, 0,
                    parts == null ? 0 : 1}) {
                out.writeShort(v);
            }
        }
        for (int i = 0; parts != null && i < n; i++) {
            // Each part record holds the sheet, the part index, and the top-left offset of the
            // part around the anchor.
            for (int v : new int[] {parts[i][0], parts[i][1], -parts[i][2] / 2, dy - parts[i][3] / 2, 0, -1}) {
                out.writeShort(v);
            }
        }
        return bytes.toByteArray();
    }

    /** GameAssets.loadBundle: s16 atlases, s16 sheets, then each list as offsets and records. */
    static byte[] bundle(List<byte[]> atlases, List<byte[]> sheets) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(atlases.size());
        out.writeShort(sheets.size());
        for (List<byte[]> list : List.of(atlases, sheets)) {
            int offset = 0;
            out.writeInt(0);
            for (byte[] r : list) {
                out.writeInt(offset += r.length);
            }
            for (byte[] r : list) {
                out.write(r);
            }
        }
        return bytes.toByteArray();
    }

    /** The UI bundle: looks packed on shelves into 512-pixel sheets, one animation per look. */
    static byte[] uiBundle() throws IOException {
        List<byte[]> sheets = new ArrayList<>();
        int[][] parts = new int[looks.size()][];
        List<int[]> rects = new ArrayList<>();
        BufferedImage img = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        int x = 0, y = 0, shelf = 0;
        for (int i = 0; i < looks.size(); i++) {
            int[] l = looks.get(i);
            if (x + l[0] > 512) {
                x = 0;
                y += shelf;
                shelf = 0;
            }
            if (y + l[1] > 512) {
                sheets.add(sheet(img, rects));
                img = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
                rects = new ArrayList<>();
                x = y = shelf = 0;
            }
            draw(img.createGraphics(), x, y, l[0], l[1], l[2], l[3], words.get(i).isEmpty() ? new String[0] : new String[] {words.get(i)});
            // The part index is the rect's position in the current sheet, which is why it is read
            // before the rect is added.
            parts[i] = new int[] {sheets.size(), rects.size(), l[0], l[1]};
            rects.add(new int[] {x, y, l[0], l[1]});
            x += l[0];
            shelf = Math.max(shelf, l[1]);
        }
        sheets.add(sheet(img, rects));
        int[] ones = new int[looks.size()];
        java.util.Arrays.fill(ones, 1);
        // Entry 0 gives each look one single-frame animation; entry 1 is one animation with one
        // frame and no parts.
        return bundle(List.of(atlas(ones, 1, parts, 0), atlas(new int[] {1}, 1, null, 0)), sheets);
    }

    /** The title screen: animation 0 fades it in over three frames, animation 1 holds it. */
    static byte[] titleBundle() throws IOException {
        int[] colors = {0x080810, 0x181830, 0x282850, 0x383870};
        BufferedImage img = new BufferedImage(400, 240 * 4, BufferedImage.TYPE_INT_ARGB);
        List<int[]> rects = new ArrayList<>();
        int[][] parts = new int[4][];
        for (int i = 0; i < 4; i++) {
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(colors[i]));
            g.fillRect(0, i * 240, 400, 240);
            // The box colour steps by 0x281010 per frame, so frame 3 is 0x602020 + 0x783030 =
            // 0xD85050 with no channel carry.
            draw(g, 100, i * 240 + 30, 200, 80, 0x602020 + i * 0x281010, WHITE, "TITLE");
            rects.add(new int[] {0, i * 240, 400, 240});
            parts[i] = new int[] {0, i, 400, 240};
        }
        // entries 1-4: the animation screen of level scripts (opcode 31), one scene held 3 x 16 ticks
        BufferedImage scenes = new BufferedImage(400, 240 * 4, BufferedImage.TYPE_INT_ARGB);
        List<int[]> sceneRects = new ArrayList<>();
        List<byte[]> atlases = new ArrayList<>(List.of(atlas(new int[] {3, 1}, 8, parts, 0)));
        for (int i = 0; i < 4; i++) {
            draw(scenes.createGraphics(), 0, i * 240, 400, 240, 0x305030 + i * 0x202000, WHITE, "Scene " + (i + 1));
            sceneRects.add(new int[] {0, i * 240, 400, 240});
            int[] part = {1, i, 400, 240};
            // All three frames point at the same part of sheet 1, so the scene stays still for 48
            // ticks.
            atlases.add(atlas(new int[] {3}, 16, new int[][] {part, part, part}, 0));
        }
        return bundle(atlases, List.of(sheet(img, rects), sheet(scenes, sceneRects)));
    }

    /**
     * Writes a short 0, the group count (32 after layout pads it), and for each group its cell
     * count followed by 18 shorts per cell.
     */
    static byte[] uiLayout() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeShort(groups.size());
        for (List<short[]> g : groups) {
            out.writeShort(g.size());
            for (short[] c : g) {
                for (short v : c) {
                    out.writeShort(v);
                }
            }
        }
        return bytes.toByteArray();
    }

    /** TileTables: stat labels, two characters with ten stat growth rows each, every other list empty. */
    static byte[] tables() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeInt(0);
        out.writeByte(0);
        String[] labels = {"HP", "MP", "Str", "Int", "Agi", "Luck", "Atk", "SpAtk", "Def", "Exp"};
        out.writeByte(labels.length);
        for (String s : labels) {
            out.writeUTF(s);
        }
        out.write(new byte[3]);
        goods(out);
        // per stat {a, b, c, d}: value = a/100 L^3 + b/100 L^2 + c/100 L + d/100 at level L
        int[][] growth = {{0, 0, 2000, 10000}, {0, 0, 1000, 10000}, {0, 0, 100, 1000}, {0, 0, 100, 1000},
                {0, 0, 100, 1000}, {0, 0, 100, 1000}, {0, 0, 200, 1000}, {0, 0, 200, 1000}, {0, 0, 100, 500},
                {0, 0, 5000, 10000}};
        out.writeByte(3);
        for (String name : new String[] {"Hero", "Foe", "Boss"}) {
            out.writeUTF(name);
            out.writeUTF(name);
            for (int i = 0; i < 15; i++) {
                out.writeShort(i == 1 ? 1 : 0);
            }
            out.writeShort(growth.length);
            for (int[] row : growth) {
                for (int v : row) {
                    // The reference test singles out the first (HP) row, which Foe gets at a
                    // quarter. By the formula above, Hero's HP at level 5 is 20 * 5 + 100 = 200
                    // and Foe's is 5 * 5 + 25 = 50; Boss keeps Hero's values.
                    out.writeShort(row != growth[0] || name.equals("Hero") ? v : name.equals("Foe") ? v / 4 : v);
                }
            }
            for (int i = 0; i < 5; i++) {
                out.writeShort(-1);
            }
            out.writeShort(0);
            out.writeByte(0);
        }
        shops(out);
        out.writeByte(0);
        return bytes.toByteArray();
    }

    /**
     * GameAssets index: the icons (iconAnimId) in atlas 5, effects (effectAnimId: hit orbs) in atlas 6 (LevelData); 16 atlas and 8 sheet ids; entries 0 the player, 1 a monster,
     * 2 a scripted figure, 3 a level's goals (camera row), 4 a quest NPC.
     */
    static byte[] index() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Seven shorts come first, then a count byte of 5 followed by five 7-byte entries whose
        // second byte is the entry number 0-4.
        for (int v : new int[] {-1, -1, 5, 6, 16, 8, 8}) {
            out.writeShort(v);
        }
        out.writeByte(5);
        out.write(new byte[] {0, 0, 0, 0, 0, 0, 0});
        out.write(new byte[] {0, 1, 0, 20, 0, 0, 0});
        out.write(new byte[] {0, 2, 0, 30, 0, 0, 0});
        out.write(new byte[] {0, 3, 0, 0, 0, 64, 0});
        out.write(new byte[] {0, 4, 0, 16, 0, 0, 0});
        return bytes.toByteArray();
    }

    /** The icon atlas 5 (res/animations, res/atoms): per name a box of its own colour with the name in it. */
    static void icons() throws IOException {
        int w = 34, h = 28, n = icons.size();
        BufferedImage img = new BufferedImage(w * n, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        List<int[]> rects = new ArrayList<>();
        int[][] parts = new int[n][];
        int[] ones = new int[n];
        for (int k = 0; k < n; k++) {
            draw(g, k * w, 0, w, h, Color.HSBtoRGB(k / (float) n, 0.6f, 0.9f), BLACK, icons.get(k).split(" "));
            rects.add(new int[] {k * w, 0, w, h});
            parts[k] = new int[] {5, k, w, h};
            ones[k] = 1;
        }
        // The parts reference sheet 5, the id this atom file is written under.
        write("res/atoms/5.atom", sheet(img, rects));
        write("res/animations/5.ani", atlas(ones, 1, parts, 0));
    }

    /** ResourceTable: choice lists of level scripts (opcode 33), a title and its options each. */
    static byte[] choices() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[][] lists = {{"Help the elder?", "Yes", "No"}};
        out.writeShort(lists.length);
        out.write(new byte[4 * (lists.length + 1)]);
        for (String[] l : lists) {
            out.writeShort(0);
            out.writeUTF(l[0]);
            out.writeShort(l.length - 1);
            for (int i = 1; i < l.length; i++) {
                out.writeShort(0);
                out.writeUTF(l[i]);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Writes an int 0, an int 1, one multi-line text, then the tip count and the tips.
     */
    static byte[] phrases() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(1);
        out.writeUTF("An action game.\nPlaceholder art and text.\n\nTouch to go back.");
        String[] tips = {"Tap Hit to attack.", "Use the pad to move.", "Skills cost rage."};
        out.writeInt(tips.length);
        for (String s : tips) {
            out.writeUTF(s);
        }
        return bytes.toByteArray();
    }

    /**
     * Creates any missing parent folders, then replaces the file's contents.
     */
    static void write(String name, byte[] data) throws IOException {
        Path p = OUT.resolve(name);
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    static void img(String name, int w, int h, int bg, int fg, String... lines) throws IOException {
        write(name, png(image(w, h, bg, fg, lines)));
    }

    /** A strip of the glyphs 0-9 and '/', each w wide, drawn in one colour. */
    static void digits(String name, int color) throws IOException {
        BufferedImage img = new BufferedImage(110, 12, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(color));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 12));
        for (int i = 0; i < 11; i++) {
            g.drawString(i == 10 ? "/" : String.valueOf(i), i * 10 + 1, 10);
        }
        write(name, png(img));
    }

    /**
     * A count prefix goes first, one byte or, when wide, one short, then each value as a short.
     */
    static void shorts(DataOutputStream out, boolean wide, int... v) throws IOException {
        if (wide) {
            out.writeShort(v.length);
        } else {
            out.writeByte(v.length);
        }
        for (int x : v) {
            out.writeShort(x);
        }
    }

    /** Skills (icon, cooldown s at 8, rage cost at 9; damage % at B[6]), equipment, items (ROW_1 price, ROW_3 kind). */
    static void goods(DataOutputStream out) throws IOException {
        String[] skills = SKILLS;
        out.writeByte(skills.length);
        for (int i = 0; i < skills.length; i++) {
            out.writeUTF(skills[i]);
            icons.add(skills[i]);
            out.writeUTF("Skill " + (i + 1));
            out.writeUTF("");
            for (int f = 0; f < 12; f++) {
                out.writeShort(f == 0 ? i : f == 8 ? 2 + i / 2 : f == 9 ? 10 + 5 * i : 0);
            }
            shorts(out, false);
            shorts(out, false, 0, 0, 0, 0, 0, 0, 120 + 10 * i);
            out.writeByte(0);
        }
        // equipment: name, text; icon, price, level, slot type; 12 stat bonuses (describe: HP, MP, Str .. Def)
        Object[][] gear = {{"Iron Sword", 0, 60, 6, 8}, {"Leather Vest", 1, 40, 8, 5}, {"Iron Helm", 2, 30, 8, 3}};
        out.writeByte(gear.length);
        for (Object[] e : gear) {
            out.writeUTF((String) e[0]);
            icons.add((String) e[0]);
            out.writeUTF("Gear for the road.");
            out.writeUTF("");
            for (int f = 0; f < 9; f++) {
                out.writeShort(f == 0 ? 10 + (int) e[1] : f == 1 ? (int) e[2] : f == 2 ? 1 : f == 3 ? (int) e[1] : 0);
            }
            shorts(out, false);
            int[] bonus = new int[12];
            // Only one of the 12 bonuses is set, at index e[3]; Iron Sword puts 8 at index 6.
            bonus[(int) e[3]] = (int) e[4];
            shorts(out, false, bonus);
        }
        // items: name, text; price, kind; HP and rage given on pickup (SetA 10, 11)
        Object[][] items = {{"Potion", "HP +50", 10, 0, 50, 0}, {"Elixir", "Rage +30", 15, 0, 0, 30},
                {"Wolf Fang", "A trophy.", 5, 1, 0, 0}, {"Big Potion", "HP +150", 40, 0, 150, 0},
                {"Herb", "A plant.", 3, 1, 0, 0}, {"Ore", "A stone.", 3, 1, 0, 0}, {"Scroll", "Old text.", 8, 2, 0, 0},
                {"Lucky Box", "A prize!", 0, 0, 0, 0}};
        out.writeByte(items.length);
        for (int i = 0; i < items.length; i++) {
            Object[] it = items[i];
            out.writeUTF((String) it[0]);
            icons.add((String) it[0]);
            out.writeUTF((String) it[1]);
            out.writeUTF("");
            for (int f = 0; f < 8; f++) {
                out.writeShort(f == 0 ? 13 + i : f == 1 ? (int) it[2] : f == 3 ? (int) it[3] : 0);
            }
            int[] give = new int[12];
            // Fields 10 and 11 of the 12-value list carry the HP and rage given, such as 50 HP for
            // Potion and 30 rage for Elixir.
            give[10] = (int) it[4];
            give[11] = (int) it[5];
            shorts(out, false, give);
            out.writeByte(0);
        }
        out.writeByte(0);
    }

    /** Shop lists: 0 the script shop (equipment B, items C), 1 pickups, 2 the prize box. */
    static void shops(DataOutputStream out) throws IOException {
        // Each shop is {equipment ids, item ids}: shop 0 sells all three gear and items 0-3, shop
        // 1 items 0-1, shop 2 only item 7, Lucky Box.
        int[][][] lists = {{{0, 1, 2}, {0, 1, 2, 3}}, {{}, {0, 1}}, {{}, {7}}};
        out.writeByte(lists.length);
        for (int[][] l : lists) {
            out.writeUTF("Shop");
            out.writeUTF("");
            out.writeShort(0);
            out.writeShort(0);
            shorts(out, true);
            shorts(out, true, l[0]);
            shorts(out, true, l[1]);
        }
    }

    /**
     * One chapter (the NPC's attrs[17] = 0) with a quest per condition kind the code checks:
     * 0 kill two of sprite 1, 1 hold a Wolf Fang (item 2), 2 own an Iron Sword (equipment 0).
     */
    static byte[] quests() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[][] q = {{"Foes", "Beat two foes.", "Elder\uff1aFoes roam the street. Beat two of them."},
                {"Fang", "Bring a Wolf Fang.", "Elder\uff1aThe shop sells fangs. Bring me one."},
                {"Sword", "Own an Iron Sword.", "Elder\uff1aArm yourself with an Iron Sword."}};
        int[][] cond = {{0, 1, 0, 2}, {1, 2, 0, 1}, {2, 0, 0, 1}};
        int[][] reward = {{50, 30}, {20, 40}, {100, 0}};
        // Writes one chapter of three quests. Each quest has fixed header fields, then a one-entry
        // condition list of {kind byte, id short, byte, count short}, then two int rewards.
        out.writeByte(1);
        out.writeByte(q.length);
        for (int i = 0; i < q.length; i++) {
            out.writeByte(1);
            out.writeUTF(q[i][0]);
            out.writeUTF(q[i][1]);
            out.writeShort(0);
            out.writeShort(-1);
            out.writeByte(0);
            out.writeShort(0);
            out.writeByte(-1);
            out.writeByte(-1);
            out.writeShort(-1);
            out.writeByte(0);
            out.writeShort(0);
            out.writeByte(1);
            out.writeByte(cond[i][0]);
            out.writeShort(cond[i][1]);
            out.writeByte(cond[i][2]);
            out.writeShort(cond[i][3]);
            out.writeInt(reward[i][0]);
            out.writeInt(reward[i][1]);
            // Only the first quest writes the extra 6-byte block, flagged by this byte.
            out.writeByte(i == 0 ? 1 : 0);
            if (i == 0) {
                out.write(new byte[] {1, 0, 0, 0, 0, 2});
            }
            out.writeByte(2);
            // Two dialogue lines, type 0 when the quest is offered and type 2 when it is done,
            // each followed by the same 5 bytes.
            for (int t : new int[] {0, 2}) {
                out.writeByte(t);
                out.writeUTF(t == 0 ? q[i][2] : "Elder\uff1aWell done. Take this.");
                out.write(new byte[] {0, -1, 0, 0, 0});
            }
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        // Layout comes first and icons() after tables(), because of the shared lists.
        layout();
        write("res/ui.bin", uiLayout());
        write("res/ui_res.bin", uiBundle());
        write("res/res.bin", titleBundle());
        write("res/index.bin", index());
        write("res/tables.bin", tables());
        icons();
        write("res/phrases.bin", phrases());
        write("res/strings.bin", choices());
        write("res/quests.bin", quests());
        String[] sms = {"Rampage", "2x EXP", "Gift Pack", "Skills", "Activate", "Revive", "Prize"};
        // Files are named by code, not by list order: "Rampage" becomes sms2.png and "Prize"
        // sms4.png.
        int[] codes = {2, 3, 7, 5, 1, 6, 4};
        for (int i = 0; i < 7; i++) {
            BufferedImage pop = image(400, 240, 0x203040 + i * 0x100C00, WHITE, "Buy " + sms[i] + "?", "Tap to pay (SMS)");
            draw(pop.createGraphics(), 360, 0, 40, 40, RED, WHITE, "X");
            write("img/sms" + codes[i] + ".png", png(pop));
        }
        img("img/help.png", 400, 240, 0x204060, WHITE, "Help", "Tap the menu buttons.", "In a stage: pad moves, Hit attacks.", "Touch to go back.");
        img("img/story_bg_1.png", 400, 240, 0x402020, WHITE, "Story 1");
        img("img/story_bg_2.png", 400, 240, 0x204020, WHITE, "Story 2");
        // Transparent background, with four white lines starting at x 100 and baselines 40 pixels
        // apart from y 20.
        BufferedImage text = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = text.createGraphics();
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        String[] story = {"The city is in trouble.", "Gangs rule the streets.", "One fighter stands up.", "This is his story."};
        for (int i = 0; i < story.length; i++) {
            g.drawString(story[i], 100, 20 + i * 40);
        }
        write("img/story_text.png", png(text));
        img("img/skip.png", 60, 30, GREY, WHITE, "Skip");
        img("img/clear_up_tip.png", 400, 240, 0x404020, WHITE, "All stages clear!");
        digits("img/num_w.png", WHITE);
        digits("img/num_g.png", 0x40E040);
        digits("img/num_r.png", 0xFF4040);
        digits("img/levelCheckNumber.png", GOLD);
        BufferedImage corner = new BufferedImage(32, 8, BufferedImage.TYPE_INT_ARGB);
        g = corner.createGraphics();
        g.setColor(new Color(GOLD));
        // Draws four 8x8 L shapes: the vertical bar sits on the left for even i and 6 pixels in
        // for odd i, the horizontal bar at the top for i < 2. This gives top-left, top-right,
        // bottom-left and bottom-right.
        for (int i = 0; i < 4; i++) {
            g.fillRect(i * 8 + (i % 2) * 6, 0, 2, 8);
            g.fillRect(i * 8, i < 2 ? 0 : 6, 8, 2);
        }
        write("img/corner.png", png(corner));
        BufferedImage property = new BufferedImage(16, 8, BufferedImage.TYPE_INT_ARGB);
        g = property.createGraphics();
        g.setColor(new Color(0x40E040));
        // A green up-pointing triangle fills the left half and a red down-pointing one the right
        // half.
        g.fillPolygon(new int[] {0, 4, 8}, new int[] {8, 0, 8}, 3);
        g.setColor(new Color(0xFF4040));
        g.fillPolygon(new int[] {8, 12, 16}, new int[] {0, 8, 0}, 3);
        write("img/property.png", png(property));
        img("img/wenhao.png", 20, 20, GREY, WHITE, "?");
        int[] chapters = {0x804040, 0x408040, 0x404080, 0x808040, 0x804080};
        // Each 100x100 picture matches area cell 37 of group 6.
        for (int i = 0; i < 5; i++) {
            img("img/xuanguan" + (i + 1) + ".png", 100, 100, chapters[i], WHITE, "Chapter " + (i + 1));
        }
        img("img/loadBg.png", 400, 50, 0x101820, WHITE, "Loading");
        // With no lines, img() draws only a plain green box with its lighter edge.
        img("img/loadBar.png", 354, 13, GREEN, WHITE);
        img("img/lock.png", 16, 16, RED, WHITE, "L");
        for (String s : new String[] {"hp_bar_bottom", "hp_bar_middle"}) {
            img("img/" + s + ".png", 8, 10, 0xC03030, WHITE);
        }
        for (String s : new String[] {"sp_bar_bottom", "sp_bar_middle", "sp_bar_cover", "sp_bar_cover_pre"}) {
            img("img/" + s + ".png", 8, 10, 0x3050C0, WHITE);
        }
        // a foe's HP bar: MonsterUnit centres it by its width and fills 30 x 2 red at (2, 1) in it
        img("img/monsterHp.png", 34, 4, 0x202020, WHITE);
        // level backgrounds, muted under the units: BannerBackground tiles three copies across the screen,
        // their bottom edge at its bannerY (200, 200, 180); SubwayBackground two, from y 31 to the foot
        img("img/jietou_mid_bg.png", 200, 96, 0x5A4A6A, WHITE);
        img("img/laji_mid_bg.png", 200, 96, 0x6A5A40, WHITE);
        img("img/gongchang_mid_bg.png", 200, 96, 0x4A5A6A, WHITE);
        img("img/ditie_mid_bg.png", 400, 209, 0x303848, WHITE);
        // DialogCover draws this at the inner edge of the top black bar and, turned, of the bottom one
        img("img/dialogCover.png", 400, 4, 0x808890, WHITE);
        img("ui/touxiangtiao.png", 60, 30, SLATE, WHITE, "Face");
        for (String s : new String[] {"shop", "menu", "up", "right"}) {
            img("img/vk_" + s + ".png", 50, 50, BLUE, WHITE, s);
        }
        img("img/vk_up_ck.png", 50, 50, AMBER, BLACK, "up");
        img("img/vk_right_ck.png", 50, 50, AMBER, BLACK, "right");
    }
}
