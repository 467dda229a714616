package com.a.a.b.a;

import static org.junit.Assert.*;

import b.a.a.Font;

import com.talralin.kof.MainActivity;
import com.talrivel.core.DeviceManager;
import com.talrivel.core.MainActivity2;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidpDeviceTest {
    @Before
    public void start() {
        MainActivity2.context = null;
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
        Font image = DeviceManager.device.loadImage("/img/lock.png");
        int[] rgb = new int[16 * 16];
        image.getRGB(rgb, 16, 0, 16, 16);
        assertEquals(0, rgb[0]);
        assertEquals(0xFFB08020, rgb[8 * 16 + 8]);
        assertEquals(1, DeviceManager.device.loadImage("/img/none.png").getWidth());
    }
}
