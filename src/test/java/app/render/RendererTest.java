package app.render;

import static org.junit.Assert.assertArrayEquals;

import com.a.a.b.a.a.EmptyImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    @Test
    public void aWidthUnderOneCharacterWrapsOneCharacterARow() throws Exception {
        String[] lines = {"ab"};
        // Stays all zeros if the thread has not finished, so a hang fails the assertion.
        int[] got = new int[3];
        // on a thread of its own, so that a wrap that never ends fails the test instead of hanging it
        Thread wrap = new Thread(() -> {
            got[0] = new Renderer(new EmptyImage(40, 40).getGraphics()).drawWrappedText(lines, 0, 0, 1, 0);
            got[1] = Renderer.wrappedHeight(lines, 0, 1);
            got[2] = Renderer.measureWrappedWidth(lines, 0, 1);
        });
        // A daemon, so a thread still stuck after the join does not keep the JVM alive.
        wrap.setDaemon(true);
        wrap.start();
        wrap.join(30000);
        assertArrayEquals(new int[] {28, 14, 12}, got);
    }
}
