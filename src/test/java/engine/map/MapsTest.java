/*
 * Exercises UiLayout, TileMap, BannerBackground and LevelScene.reload under Robolectric with small
 * made-up inputs. serve installs a proxy device that returns given bytes for one path and opens
 * the app's own assets, with the leading slash removed, for every other path. @Before installs
 * that proxy. @After puts back the device captured when the test object was built and resets the
 * static TileMap and game-state fields the tests change.
 */
package engine.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.render.Point;
import app.render.Rect2;
import app.render.Renderer;
import app.render.StreamReader;
import b.a.a.Image;
import com.a.a.b.a.MidpDevice;
import com.talrivel.core.DeviceManager;
import com.talrivel.device.Device;
import engine.GameLoop;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UI layout cells, tile map scrolling, the banner background and level reload, on small made-up data. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    private final Device device = DeviceManager.device;

    /** A real device whose assets are the app's, except the one path, which reads these bytes. */
    private static void serve(String path, byte[] data) {
        MidpDevice real = new MidpDevice();
        DeviceManager.device = (Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, (p, m, a) -> !m.getName().equals("openStream") ? m.invoke(real, a)
                        : path.equals(a[0]) ? new ByteArrayInputStream(data)
                        : RuntimeEnvironment.getApplication().getAssets().open(((String) a[0]).substring(1)));
    }

    @Before
    public void start() {
        serve("", null);
    }

    @After
    public void end() {
        DeviceManager.device = device;
        GameLoop.gameState = null;
        TileMap.smoothScroll = true;
        TileMap.scrollMode = 0;
        TileMap.viewWidth = 0;
        TileMap.viewHeight = 0;
    }

    @Test
    public void stripsKeepTheirLastColourAndACellOfAtlasMinusOneIsReady() throws Exception {
        ByteArrayOutputStream ui = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(ui);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(15);
        // Fifteen cells of 18 shorts each; only cell 0 has -1 in entry 2.
        for (int cell = 0; cell < 15; cell++) {
            short[] s = new short[18];
            s[2] = (short) (cell == 0 ? -1 : 0);
            s[9] = -112;
            s[10] = -16;
            s[11] = 20;
            s[12] = 5;
            for (short v : s) {
                out.writeShort(v);
            }
        }
        serve("/res/ui.bin", ui.toByteArray());
        UiLayout map = UiLayout.getInstance();
        map.load("/res/ui.bin", "/res/ui_res.bin");

        Image image = Image.createImage(40, 10);
        Renderer r = new Renderer(image.getGraphics());
        int[] colors = {0xFF0000, 0x00FF00, 0x0000FF};
        int[] row = new int[40];
        // A strip drawn with three colours shows the last one, blue, at full alpha at x 10 on row
        // 4.
        UiLayout.drawAnimatedStrip(r, colors, 0, 1, 1);
        image.getRGB(row, 40, 4, 40, 1);
        assertEquals(0xFF0000FF, row[10]);
        // Drawn into a rectangle, the strip again shows its last colour, white, on row 9.
        UiLayout.drawAnimatedStripAt(r, new int[] {0xFF0000, 0x00FF00, 0xFFFFFF}, new Rect2(0, 5, 20, 5), 1, 1);
        image.getRGB(row, 40, 9, 40, 1);
        assertEquals(0xFFFFFFFF, row[10]);

        // Cell (0, 0), the one with -1, must report ready.
        assertTrue(map.isReady(0, 0));
    }

    @Test
    public void smoothScrollOnAMapAsWideAsTheScreen() throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        out.writeShort(25);
        out.writeShort(15);
        out.write(new byte[] {16, 16, 0, 0});
        byte[] empty = new byte[25 * 15];
        Arrays.fill(empty, (byte) -1);
        out.write(empty);
        out.write(empty);
        out.write(new byte[25 * 15]);
        // The test passes if reading the map, loading it, setting the scroll mode and one render
        // all complete without an exception.
        serve("/test.map", data.toByteArray());
        GameAssets.instance().load("/res/index.bin");
        GameLoop.gameState = new LevelScene(0);
        TileMap map = new TileMap();
        map.readMapData(new StreamReader("/test.map"));
        map.loadMap();
        TileMap.readMode(new LevelFlags(GameLoop.gameState, 2));

        map.updateViewport(new Point(0, 0), true);
        map.render(new Renderer(Image.createImage(400, 240).getGraphics()), 0, 0);
    }

    @Test
    public void bannerCopiesKeepCoveringTheScreenWhileScrollingLeft() throws Exception {
        // With a 200-pixel-wide background, the three copies must stay 200 apart with the leftmost
        // at or left of scrollX as it falls in steps of 10 to -690.
        TileMap.backgroundImage = Image.createImage(200, 96);
        BannerBackground banner = new BannerBackground(null, 0);
        Renderer r = new Renderer(Image.createImage(400, 240).getGraphics());
        TileMap.scrollMode = 2;
        try {
            for (TileMap.scrollX = 0; TileMap.scrollX > -700; TileMap.scrollX -= 10) {
                banner.render(r);
                int[] left = {banner.offsetA, banner.offsetB, banner.offsetC};
                Arrays.sort(left);
                assertTrue(left[0] <= TileMap.scrollX && left[1] == left[0] + 200 && left[2] == left[1] + 200);
            }
        } finally {
            TileMap.scrollX = 0;
            TileMap.backgroundImage = null;
        }
    }

    @Test
    public void aTruncatedLevelFileFailsTheReload() throws Exception {
        GameAssets.instance().load("/res/index.bin");
        // The first 2568 bytes of level 0 are read from the real asset and served 4 bytes short.
        byte[] level = new byte[2568];
        new StreamReader("/res/levels/0.level").readBytes(level);
        serve("/res/levels/0.level", Arrays.copyOf(level, level.length - 4));
        LevelScene scene = new LevelScene(0);
        GameLoop.gameState = scene;
        try {
            // reload must throw a RuntimeException with the expected message; returning normally
            // fails the test.
            scene.reload();
            fail("a truncated level loaded");
        } catch (RuntimeException e) {
            assertEquals("加载场景出错", e.getMessage());
        }
    }
}
