package app.platform.ui;

import b.a.a.Displayable;
import b.a.a.Graphics;

import com.a.a.b.a.MidpDevice;

/**
 * MIDP Canvas (kind 0): Display hands it keys (MIDP key codes), pointer events in screen pixels,
 * and show/hide notices; paint draws into the device's screen Graphics.
 */
public abstract class StatefulBase extends Displayable {
    /**
     * Display does not read this kind; it dispatches to a canvas by checking instanceof
     * StatefulBase.
     */
    @Override
    public int getKind() {
        return 0;
    }

    /**
     * Always the device's screen size, not the view's. Pointer coordinates arrive in the same
     * space.
     */
    public int getWidth() {
        return MidpDevice.screenWidth;
    }

    public int getHeight() {
        return MidpDevice.screenHeight;
    }

    /**
     * Every callback is a no-op by default, so a subclass overrides only the ones it needs.
     */
    public void paint(Graphics g) {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void sizeChanged(int w, int h) {
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }
}
