package b.a.a;

import app.platform.ui.StatefulBase;

import com.talrivel.core.DeviceManager;

/**
 * The one display: holds the current Displayable and hands the device's input and lifecycle calls
 * to it when it is a Canvas.
 */
public final class Display {
    private static final Display instance = new Display();
    private Displayable current;

    public static Display getInstance() {
        return instance;
    }

    public Displayable getCurrent() {
        return current;
    }

    /**
     * current is stored before the device call, so anything the device calls back already sees d.
     */
    public void setCurrent(Displayable d) {
        current = d;
        DeviceManager.device.setCurrent(d);
    }

    /**
     * Null for Alerts and Screens, so every dispatch below then does nothing.
     */
    private StatefulBase canvas() {
        return current instanceof StatefulBase ? (StatefulBase) current : null;
    }

    /**
     * Paints the whole frame into the device's screen Graphics, then flushes it. Non-canvas
     * displayables are not painted here.
     */
    public void refresh() {
        StatefulBase c = canvas();
        if (c != null) {
            c.paint(DeviceManager.device.getGraphics());
            DeviceManager.device.flushGraphics();
        }
    }

    public void keyPressed(int key) {
        if (canvas() != null) canvas().keyPressed(key);
    }

    public void keyReleased(int key) {
        if (canvas() != null) canvas().keyReleased(key);
    }

    public void pointerPressed(int x, int y) {
        if (canvas() != null) canvas().pointerPressed(x, y);
    }

    public void pointerReleased(int x, int y) {
        if (canvas() != null) canvas().pointerReleased(x, y);
    }

    public void pointerDragged(int x, int y) {
        if (canvas() != null) canvas().pointerDragged(x, y);
    }

    public void sizeChanged(int w, int h) {
        if (canvas() != null) canvas().sizeChanged(w, h);
    }

    public void hideNotify() {
        if (canvas() != null) canvas().hideNotify();
    }

    public void showNotify() {
        if (canvas() != null) canvas().showNotify();
    }

    // begin, resume, commit and finish: sent by the device but no Canvas callback stands behind them
    public void begin() {
    }

    public void resume() {
    }

    public void commit() {
    }

    public void finish() {
    }
}
