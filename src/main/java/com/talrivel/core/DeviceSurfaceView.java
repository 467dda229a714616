/*
 * A View that paints the shared screen bitmap stretched over its whole area, and feeds key and
 * touch events to DeviceManager.device. update only schedules a redraw. onDraw does the painting
 * and skips it until sharedBitmap is set. Keys go through the device's key mapping, and touches
 * are rescaled from view pixels to screen pixels.
 */
package com.talrivel.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.a.a.b.a.MidpDevice;
import com.solravia.midp.api.DeviceRect;
import com.solravia.midp.api.SurfaceUpdater;
import com.talrivel.device.Device;

/**
 * Shows the device's screen bitmap scaled to the view, and turns Android keys and touches into the
 * device's calls (touches in screen pixels). Back is the device's too (the right soft key); the
 * activity's exit dialog takes it only where no canvas shows.
 */
public final class DeviceSurfaceView extends View implements SurfaceUpdater {
    public static Bitmap sharedBitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();

    public DeviceSurfaceView(Activity activity) {
        super(activity);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void update(DeviceRect area) {
        // The area is ignored and the whole view is redrawn; postInvalidate may be called from
        // outside the UI thread.
        postInvalidate();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sharedBitmap != null) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(sharedBitmap, null, bounds, paint);
        }
    }

    /**
     * A mapped code of 0 returns false, so Android handles the key itself. Auto-repeats are
     * swallowed when the device reports no repeat events.
     */
    private boolean key(int keyCode, KeyEvent event, boolean down) {
        Device device = DeviceManager.device;
        int key = device.getKeyCode(keyCode);
        if (key == 0) return false;
        if (event.getRepeatCount() > 0 && !device.hasRepeatEvents()) return true;
        if (down) device.keyPressed(key);
        else device.keyReleased(key);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return key(keyCode, event, true) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return key(keyCode, event, false) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Device device = DeviceManager.device;
        // The zero-size check keeps the scaling below from dividing by zero.
        if (!device.hasPointerEvents() || getWidth() == 0 || getHeight() == 0) return false;
        // A view 480 pixels wide over a screen 240 pixels wide maps a touch at x = 300 to 150.
        int x = (int) (event.getX() * MidpDevice.screenWidth / getWidth());
        int y = (int) (event.getY() * MidpDevice.screenHeight / getHeight());
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            device.pointerPressed(x, y);
            break;
        case MotionEvent.ACTION_UP:
            device.pointerReleased(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            device.pointerDragged(x, y);
            break;
        default:
            break;
        }
        // Returning true for the down event is what makes Android deliver the moves and the up
        // that follow it.
        return true;
    }
}
