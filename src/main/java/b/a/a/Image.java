package b.a.a;

import com.talrivel.core.DeviceManager;

/**
 * MIDP Image: mutable images come from createImage(w,h) and give a Graphics; getRGB copies ARGB
 * pixels of full-width rows (x and offset 0).
 */
public abstract class Image {
    /**
     * Mutable. What it holds at first is up to the device.
     */
    public static Image createImage(int width, int height) {
        return DeviceManager.device.createImage(width, height);
    }

    public abstract Graphics getGraphics();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * rgb needs at least scanLength*(height-1)+width elements.
     */
    public abstract void getRGB(int[] rgb, int scanLength, int y, int width, int height);
}
