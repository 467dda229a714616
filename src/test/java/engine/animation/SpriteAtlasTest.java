/*
 * Builds a tiny resource bundle by hand, with one animation block and one PNG sheet. It checks
 * that GameAssets.loadBundle parses the bundle into a SpriteAtlas whose frame data, state stepping
 * and drawing behave as asserted. serve replaces DeviceManager.device with a proxy that answers
 * every openStream with the given bytes and forwards all other calls to a real device. shorts
 * writes big-endian 16-bit values. Both helpers are public, and other tests reuse them to feed
 * their own data.
 */
package engine.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import app.render.Point;
import app.render.Renderer;
import b.a.a.Image;
import com.a.a.b.a.MidpDevice;
import com.talrivel.core.DeviceManager;
import com.talrivel.device.Device;
import engine.map.GameAssets;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteAtlasTest {
    /** Every asset opened from now on reads these bytes; the rest is a real device. */
    public static void serve(byte[] data) {
        MidpDevice real = new MidpDevice();
        DeviceManager.device = (Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, (p, m, a) -> m.getName().equals("openStream")
                        ? new ByteArrayInputStream(data) : m.invoke(real, a));
    }

    public static void shorts(DataOutputStream out, int... values) throws Exception {
        for (int v : values) {
            out.writeShort(v);
        }
    }

    @Test
    public void bundleReadAndAnimationPlayedToItsEnd() throws Exception {
        // A 4x2 red image whose top-right two pixels are blue, so the colour drawn shows which
        // part of the sheet was used.
        Bitmap bm = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFFFF0000);
        bm.setPixel(2, 0, 0xFF0000FF);
        bm.setPixel(3, 0, 0xFF0000FF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream ani = new ByteArrayOutputStream();
        DataOutputStream a = new DataOutputStream(ani);
        shorts(a, 2, 3, 1, 1, 0);
        a.write(new byte[] {1, 0, 0, 0, 2, 4, 4, 1});
        shorts(a, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        shorts(a, 2, 9, 1, 2, 3, 5, -1, -2, 1, 0, 0, 0, 0, 0, 1);
        shorts(a, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        shorts(a, 1, 0, 1, 0, 0, 0);
        ByteArrayOutputStream bundle = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(bundle);
        shorts(b, 1, 2);
        b.writeInt(0);
        b.writeInt(ani.size());
        ani.writeTo(b);
        int[] atomToc = {0, 6, 6 + 2 + 16 + 4 + png.size()};
        for (int v : atomToc) {
            b.writeInt(v);
        }
        shorts(b, 0, 0, 0, 2, 0, 0, 2, 2, 2, 0, 2, 2);
        b.writeInt(png.size());
        png.writeTo(b);
        // From here on, every asset opened reads this bundle.
        serve(bundle.toByteArray());

        SpriteAtlas[] atlases = new SpriteAtlas[1];
        SpriteSheet[] sheets = new SpriteSheet[2];
        // Only entry 0 is loaded, and sheets[0] must stay null.
        GameAssets.loadBundle("/res/res.bin", new int[] {0}, atlases, sheets);
        SpriteAtlas atlas = atlases[0];
        assertNull(sheets[0]);
        // Animation 0 is already at its end with state (0, 0).
        assertTrue(atlas.isStateAtEnd(0, new short[2]));
        assertEquals(5, (atlas.frameData[atlas.frameStarts[1] + 1] & 3840) >> 8);
        assertEquals(9, atlas.getPriority(1, 0));
        assertEquals(35, atlas.getStep(1, 0) * 16 | atlas.getMode(1, 0));
        // Writing into a returned array does not change what the next call returns.
        atlas.getCornerRanges((byte) 1, 1, 0)[0] = 99;
        assertEquals(-1, atlas.getCornerRanges((byte) 1, 1, 0)[0]);

        short[] st = new short[2];
        String seen = "";
        // Six steps record each state pair and mark the end: 00, 01, 10, 11, then 12 at its end,
        // after which the state wraps back to 00.
        for (int i = 0; i < 6; i++) {
            seen += st[0] + "" + st[1] + (atlas.isStateAtEnd(1, st) ? "! " : " ");
            atlas.advanceState(1, st);
        }
        assertEquals("00 01 10 11 12! 00 ", seen);

        Image image = Image.createImage(20, 20);
        Renderer r = new Renderer(image.getGraphics());
        int[] row = new int[20];
        // Drawing reads the static sheets array, so it is set first.
        SpriteAtlas.sheets = sheets;
        // Unflipped and flipped draws at (10, 10) leave red at x 8 and x 11, while x 9 keeps the
        // image's white.
        atlas.drawPart(r, 1, 0, new Point(10, 10), false);
        atlas.drawPart(r, 1, 0, new Point(10, 10), true);
        image.getRGB(row, 20, 10, 20, 1);
        assertEquals(0xFFFF0000, row[11]);
        assertEquals(0xFFFF0000, row[8]);
        assertEquals(0xFFFFFFFF, row[9]);
        // With state 1 << 8, the same part draws blue at x 11.
        atlas.drawWithState(r, 1, 0, new Point(10, 10), false, new short[] {1 << 8});
        image.getRGB(row, 20, 10, 20, 1);
        assertEquals(0xFF0000FF, row[11]);
    }
}
