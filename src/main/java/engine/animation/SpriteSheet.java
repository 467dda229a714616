package engine.animation;

import app.render.Renderer;
import app.render.StreamReader;
import b.a.a.Image;
import com.talrivel.core.DeviceManager;

import java.io.IOException;

/**
 * One image and the rectangles of its parts (an .atom record: a file of its own, a bundle entry or a
 * config.atoms entry). Layout, big-endian:
 * <pre>
 * s16 n                      number of parts
 * n x {s16 x, s16 y, s16 w, s16 h}   rectangle of part i in the image
 * s32 len, len bytes         the image as PNG (len 0: no image, parts draw nothing)
 * </pre>
 * tools/LevelData.java and tools/StartData.java write such records.
 */
public final class SpriteSheet {
    /**
     * Four shorts per part: x, y, w, h.
     */
    short[] rects;
    private Image image;

    public static SpriteSheet read(StreamReader in) {
        SpriteSheet sheet = new SpriteSheet();
        try {
            // n parts give n * 4 shorts.
            sheet.rects = SpriteAtlas.readShorts(in, in.readShort() * 4);
            byte[] png = new byte[in.readInt()];
            in.readBytes(png);
            if (png.length > 0) {
                // Decoded through the current device; len 0 leaves image null, so draw does
                // nothing.
                sheet.image = DeviceManager.device.decodeImage(png, png.length);
            }
        } catch (IOException e) {
            // A short record is logged; the sheet keeps what was read.
            e.printStackTrace();
        }
        return sheet;
    }

    /** Width of a part as drawn with the MIDP transform (90-degree turns swap width and height). */
    final int drawnWidth(int part, int transform) {
        // Transforms 4-7 turn by 90 degrees, so h is the drawn width: a 10x20 part at transform 5
        // is 20 wide.
        return rects[part * 4 + (transform >= 4 ? 3 : 2)];
    }

    /** Draws a part with its top-left corner at (x, y) and the MIDP transform in flags. */
    public final void draw(Renderer renderer, int part, int x, int y, byte flags) {
        if (image != null) {
            int i = part * 4;
            // Anchor 20 is TOP | LEFT.
            renderer.drawImageRegion(image, rects[i], rects[i + 1], rects[i + 2], rects[i + 3], flags, x, y, 20);
        }
    }

    /**
     * Afterwards draw does nothing; drawnWidth must not be called.
     */
    public final void release() {
        image = null;
        rects = null;
    }
}
