package com.talrivel.device;

import b.a.a.Displayable;
import b.a.a.Image;
import b.a.a.Graphics;

import com.solravia.midp.api.SurfaceUpdater;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The MIDP device: images, assets, the screen and the input/lifecycle calls from the host.
 * getKeyCode maps an Android key code to a MIDP key code; the key, pointer and show/hide calls go
 * on to the current Canvas; flushGraphics pushes the screen.
 */
public interface Device {
    int getKeyCode(int androidKeyCode);

    Image createImage(int width, int height);

    /**
     * Read failures come out as IOException; GameUtil.loadImage turns them into null.
     */
    Image loadImage(String name) throws IOException;

    Image decodeImage(byte[] data, int length);

    Image decodePixels(int[] pixels, int width, int height);

    /**
     * GameLoop calls this after each paint, outside its lock.
     */
    void flushGraphics();

    void setCurrent(Displayable displayable);

    void applyProperties(Properties properties);

    InputStream openStream(String name) throws IOException;

    void shutdown();

    /**
     * keyCode here is a MIDP code, as getKeyCode returns, not the Android one.
     */
    void keyPressed(int keyCode);

    void sizeChanged(int w, int h);

    SurfaceUpdater getSurfaceUpdater();

    void keyReleased(int keyCode);

    void pointerReleased(int x, int y);

    void pointerDragged(int x, int y);

    boolean hasPointerEvents();

    void pointerPressed(int x, int y);

    boolean hasRepeatEvents();

    /**
     * GameLoop paints every frame into the Graphics returned here.
     */
    Graphics getGraphics();

    Displayable getConfig();

    void begin();

    void hideNotify();

    void showNotify();

    void resume();

    void commit();

    void finish();
}
