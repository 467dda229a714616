package com.talrivel.device;

import b.a.a.Displayable;
import b.a.a.Image;
import b.a.a.Graphics;

import com.solravia.midp.api.ScreenCapture;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The MIDP device: images, assets, the screen and the input/lifecycle calls from the host.
 * getStride maps an Android key code to a MIDP key code; setMode/setQuality = key pressed/released;
 * translate/setOffset/setScale = pointer pressed/released/dragged; reset pushes the screen.
 */
public interface Device {
    int getStride(int androidKeyCode);

    Image createBitmap(int width, int height);

    Image loadImage(String name) throws IOException;

    Image decodeImage(byte[] data, int length);

    Image decodePixels(int[] pixels, int width, int height);

    void reset();

    void applyConfig(Displayable displayable);

    void applyProperties(Properties properties);

    InputStream openStream(String name) throws IOException;

    void flush();

    void setMode(int keyCode);

    void setSize(int w, int h);

    ScreenCapture getDisplay();

    void setQuality(int keyCode);

    void setOffset(int x, int y);

    void setScale(int x, int y);

    boolean isReady();

    void translate(int x, int y);

    boolean isActive();

    Graphics getPaint();

    Displayable getConfig();

    void begin();

    void end();

    void pause();

    void resume();

    void commit();

    void finish();
}
