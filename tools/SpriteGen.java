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
 * Writes placeholder sprite data in the formats of engine.animation.SpriteSheet (.atom),
 * engine.animation.SpriteAtlas (.ani) and GameAssets.loadBundle / config.atoms (tables of them).
 * <pre>
 * java tools/SpriteGen.java atom OUT W H WORD...
 *     a sheet of one W x H box per word (part i = word i), each a distinct colour with its word
 * java tools/SpriteGen.java ani OUT K F [DUR SHEET N W H DY HIT SLOTS]
 *     an atlas of K animations of F frames, DUR ticks each (default 4); frame f of animation a
 *     draws part (a*F+f)%N of sheet SHEET (default -1 = no parts, N 1), a W x H box (16 x 16)
 *     with its top-left at (-W/2, DY) from the anchor (DY default -H/2); the body box is that
 *     rectangle, the hit box too if HIT=1 (default 0 = no hits); SLOTS look slots (16); every
 *     frame has flag 1 and no event; every animation moves 4, 4, 1 (kind, size, offset)
 * java tools/SpriteGen.java bundle OUT A.ani... : B.atom...    a bundle (GameAssets.loadBundle)
 * java tools/SpriteGen.java table OUT B.atom...                config.atoms (offsets + sheets)
 * </pre>
 * The static methods atom, ani and table build the same bytes.
 */
public class SpriteGen {
    public static byte[] atom(int w, int h, String... words) throws IOException {
        BufferedImage img = new BufferedImage(w * words.length, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(6, Math.min(12, h - 2))));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(words.length);
        for (int i = 0; i < words.length; i++) {
            g.setColor(Color.getHSBColor(i * 0.618f % 1, 0.6f, 0.95f));
            g.fillRect(i * w, 0, w, h);
            g.setColor(Color.BLACK);
            int tw = g.getFontMetrics().stringWidth(words[i]);
            g.drawString(words[i], i * w + (w - tw) / 2, (h + g.getFontMetrics().getAscent()) / 2 - 1);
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

    public static byte[] ani(int k, int f, int dur, int sheet, int n, int w, int h, int dy, boolean hit, int slots)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int parts = sheet < 0 ? 0 : 1;
        for (int v : new int[] {k, k * f, k * f * parts, slots}) {
            out.writeShort(v);
        }
        out.write(new byte[slots * 2]);
        for (int a = 0; a < k; a++) {
            out.write(new byte[] {(byte) f, 4, 4, 1});
        }
        int x0 = -w / 2;
        for (int i = 0; i < k * f; i++) {
            int[] hitBox = hit ? new int[] {x0, dy, x0 + w, dy + h} : new int[4];
            for (int v : new int[] {dur, 0, 1, 0, 0, 0, x0, dy, x0 + w, dy + h,
                    hitBox[0], hitBox[1], hitBox[2], hitBox[3], parts}) {
                out.writeShort(v);
            }
        }
        for (int i = 0; i < k * f * parts; i++) {
            for (int v : new int[] {sheet, i % n, x0, dy, 0, -1}) {
                out.writeShort(v);
            }
        }
        return bytes.toByteArray();
    }

    /** (n+1) s32 offsets from the end of the table, then the records. */
    public static byte[] table(List<byte[]> records) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int offset = 0;
        out.writeInt(0);
        for (byte[] r : records) {
            out.writeInt(offset += r.length);
        }
        for (byte[] r : records) {
            out.write(r);
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        Path outPath = Path.of(args[1]);
        Files.createDirectories(outPath.toAbsolutePath().getParent());
        byte[] data;
        if (args[0].equals("atom")) {
            data = atom(Integer.parseInt(args[2]), Integer.parseInt(args[3]), List.of(args).subList(4, args.length).toArray(new String[0]));
        } else if (args[0].equals("ani")) {
            int[] v = {0, 0, 4, -1, 1, 16, 16, Integer.MIN_VALUE, 0, 16};
            for (int i = 2; i < args.length; i++) {
                v[i - 2] = Integer.parseInt(args[i]);
            }
            data = ani(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7] == Integer.MIN_VALUE ? -v[6] / 2 : v[7], v[8] == 1, v[9]);
        } else {
            List<byte[]> anis = new ArrayList<>();
            List<byte[]> atoms = new ArrayList<>();
            List<byte[]> into = args[0].equals("bundle") ? anis : atoms;
            for (int i = 2; i < args.length; i++) {
                if (args[i].equals(":")) {
                    into = atoms;
                } else {
                    into.add(Files.readAllBytes(Path.of(args[i])));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (args[0].equals("bundle")) {
                new DataOutputStream(bytes).writeInt(anis.size() << 16 | atoms.size());
                bytes.write(table(anis));
            }
            bytes.write(table(atoms));
            data = bytes.toByteArray();
        }
        Files.write(outPath, data);
    }
}
