/*
 * Checks that StreamReader.readBytes fills a whole buffer even when the asset stream returns at
 * most one byte per read call, and that the next readByte continues right after the buffer.
 */
package app.render;

import static org.junit.Assert.*;

import com.talrivel.core.DeviceManager;
import com.talrivel.device.Device;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class StreamReaderTest {
    @Test
    public void readBytesFillsTheBufferFromAnAssetReadAByteAtATime() throws Exception {
        // Every bulk read is capped at one byte, so a reader that trusted a single read call would
        // fill only 1 of the 3 bytes.
        InputStream asset = new FilterInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3, 4})) {
            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        Device device = DeviceManager.device;
        // The dynamic proxy answers every Device method with the asset stream, so whichever method
        // StreamReader uses to open the path gets it; the finally block puts the real device back
        // for other tests.
        DeviceManager.device = (Device) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Device.class}, (proxy, method, args) -> asset);
        try {
            StreamReader in = new StreamReader("/bin/any.bin");
            byte[] buffer = new byte[3];
            in.readBytes(buffer);
            assertArrayEquals(new byte[] {1, 2, 3}, buffer);
            // After three bytes are consumed, 4 is the only byte left.
            assertEquals(4, in.readByte());
        } finally {
            DeviceManager.device = device;
        }
    }
}
