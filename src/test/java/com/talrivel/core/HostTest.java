package com.talrivel.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import app.api.InvalidRecordException;
import app.api.RecordStore;
import app.state.StateHolder;
import b.a.a.Display;

import com.talralin.kof.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
    static class Canvas extends StateHolder {
        int pressed;

        @Override
        public void keyPressed(int keyCode) {
            pressed = keyCode;
        }
    }

    private MainActivity activity;
    private final Canvas canvas = new Canvas();

    @Before
    public void start() {
        MainActivity2.context = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Display.getInstance().setCurrent(canvas);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean key(int action, int code) {
        return activity.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void recordStorePersistsAcrossDrivers() throws Exception {
        RecordStore store = RecordStore.open("save", true);
        assertEquals(1, store.getLength());
        store.write(new byte[] {1, 2, 3}, 2);
        store.close();
        RecordStore.init(activity);
        store = RecordStore.open("save", false);
        assertEquals(1, store.getSize());
        assertArrayEquals(new byte[] {1, 2}, store.readBytes(1));
        try {
            RecordStore.open("missing", false);
            fail();
        } catch (InvalidRecordException expected) {
        }
    }

    @Test
    public void configuredKeyReachesKeyStateUnconfiguredDoesNot() {
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(1 << 2, canvas.getKeyStates());
        assertEquals(-3, canvas.pressed);
        assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(-3, canvas.pressed);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, canvas.getKeyStates());
    }

    @Test
    public void backDialogNoDismissesAndKeepsRunning() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
