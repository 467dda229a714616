/*
 * Starts MainActivity under Robolectric and checks asset access through DeviceManager.device.
 * openStream must strip leading slashes and an extra dot and return null for a missing file.
 * loadImage must decode a PNG to the same pixels ImageIO reads from the asset file.
 */
package com.a.a.b.a;

import static org.junit.Assert.*;

import b.a.a.Image;

import com.talralin.kof.MainActivity;
import com.talrivel.core.DeviceManager;
import com.talrivel.core.MidletHostActivity;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidpDeviceTest {
    @Before
    public void start() {
        // Clearing the static context lets setup start the activity as a fresh process would.
        MidletHostActivity.context = null;
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void openStreamNormalisesNames() throws Exception {
        // leading slashes go, the second dot goes: bin/device.bin
        BufferedReader in = new BufferedReader(new InputStreamReader(DeviceManager.device.openStream("//bin/device.b.in")));
        assertEquals("screen.width=400", in.readLine());
        assertNull(DeviceManager.device.openStream("/img/none.png"));
    }

    @Test
    public void assetPngDecodesWithItsPixels() throws Exception {
        BufferedImage png = ImageIO.read(new File("src/main/assets/img/lock.png"));
        int w = png.getWidth(), h = png.getHeight();
        int[] expected = png.getRGB(0, 0, w, h, null, 0, w), rgb = new int[w * h];
        Image image = DeviceManager.device.loadImage("/img/lock.png");
        image.getRGB(rgb, w, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            // Pixels with zero alpha are expected as 0 whatever their color bits; every other
            // pixel must equal ImageIO's ARGB value exactly.
            assertEquals(expected[i] >>> 24 == 0 ? 0 : expected[i], rgb[i]);
        }
        // A missing image gives an image of width 1 rather than null.
        assertEquals(1, DeviceManager.device.loadImage("/img/none.png").getWidth());
    }
}
