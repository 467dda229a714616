/*
 * Tests how MidletHostActivity hosts a MIDlet through MainActivity: record store persistence, the
 * single shared context, key routing to the current displayable, the exit prompt when no canvas
 * exists, and the MIDlet chooser. Before each test the static context is cleared, MainActivity is
 * built, and a recording Canvas is made current, so key tests can read what the host delivered.
 * TwoMidlets replaces AssetManager.open for the manifest only and hands every other asset to the
 * real implementation through the Open reflector.
 */
package com.talrivel.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;

import app.api.RecordStore;
import app.api.RecordStoreNotFoundException;
import app.midlet.Midlet;
import app.state.StateHolder;
import b.a.a.Display;

import com.talralin.kof.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
    /**
     * Keeps only the last code passed to keyPressed, so each assertion sees the most recently
     * delivered key.
     */
    static class Canvas extends StateHolder {
        int pressed;

        @Override
        public void keyPressed(int keyCode) {
            pressed = keyCode;
        }
    }

    /**
     * An empty MIDlet that the fake manifest names second, so picking it can be told apart from
     * the game by type.
     */
    public static class Other extends Midlet {
        protected void startApp() {}
        protected void destroyApp() {}
    }

    /** Assets whose META-INF/MANIFEST.MF names two MIDlets. */
    @Implements(AssetManager.class)
    public static class TwoMidlets extends ShadowArscAssetManager14 {
        @RealObject AssetManager real;

        @Implementation
        protected InputStream open(String name) throws IOException {
            // Any name ending in ".MF" gets the two-entry manifest. The Direct reflector call
            // reaches the real open, so the shadow does not call itself.
            return name.endsWith(".MF") ? new ByteArrayInputStream(("MIDlet-1: Game, , engine.GameMidlet\n"
                    + "MIDlet-2: Other, , " + Other.class.getName()).getBytes()) : reflector(Open.class, real).open(name);
        }
    }

    @ForType(AssetManager.class)
    interface Open {
        @Direct InputStream open(String name) throws IOException;
    }

    private MainActivity activity;
    private final Canvas canvas = new Canvas();

    @Before
    public void start() {
        MidletHostActivity.context = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Display.getInstance().setCurrent(canvas);
        // Idling the main looper lets work posted during setup and setCurrent run before any key
        // is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean key(int action, int code) {
        return activity.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void recordStorePersistsAcrossDrivers() throws Exception {
        RecordStore store = RecordStore.openRecordStore("save", true);
        // The first addRecord in a new store returns id 1.
        assertEquals(1, store.addRecord());
        // The test expects this record to read back as only its first two bytes, {1, 2}.
        store.setRecord(new byte[] {1, 2, 3}, 2);
        store.closeRecordStore();
        // Re-running init with the activity before reopening checks that the data outlives both
        // the closed store and a fresh initialization.
        RecordStore.init(activity);
        store = RecordStore.openRecordStore("save", false);
        assertEquals(1, store.getNumRecords());
        assertArrayEquals(new byte[] {1, 2}, store.getRecord(1));
        try {
            // Opening a never-written name with create false must throw
            // RecordStoreNotFoundException; reaching fail() means it did not.
            RecordStore.openRecordStore("missing", false);
            fail();
        } catch (RecordStoreNotFoundException expected) {
        }
    }

    @Test
    public void aSecondActivityInTheSameProcessStartsWithoutTitle() {
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The static context stays on the first activity, and the second activity only gets a
        // window without a title.
        assertSame(activity, MidletHostActivity.context);
        assertTrue(second.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    }

    @Test
    public void configuredKeysAndBackReachTheCanvasUnconfiguredDoesNot() {
        // DPAD_LEFT arrives as -3 and is consumed. KEYCODE_A has no mapping, so dispatch returns
        // false and the canvas keeps -3. Back arrives as -7 and opens no dialog while a canvas is
        // current.
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(-3, canvas.pressed);
        assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(-3, canvas.pressed);
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(-7, canvas.pressed);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(shadows = TwoMidlets.class)
    public void backWithNoCanvasAsksToExitAndNoDismissesAndKeepsRunning() {
        // a new process whose chooser is dismissed: no MIDlet, no canvas
        MidletManager.getInstance().destroyApp();
        // Clearing the singleton and the context makes the next setup act like a new process
        // reading the two-MIDlet manifest; its chooser is then cancelled, leaving no MIDlet.
        setStaticField(MidletManager.class, "instance", null);
        MidletHostActivity.context = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button closes the dialog without finishing the activity, and a second Back
        // shows a new dialog instead of reusing the old one.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(shadows = TwoMidlets.class)
    public void severalMidletsGiveAChooserThatLoadsThePickedOne() {
        MidletManager manager = MidletManager.getInstance();
        manager.destroyApp();
        // With two MIDlet entries, analyzeManifest shows a chooser listing their names in manifest
        // order, and clicking item 1 loads Other.
        manager.analyzeManifest();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new String[] {"Game", "Other"}, shadowOf(chooser).getItems());
        shadowOf(chooser).clickOnItem(1);
        assertTrue(manager.getCurrent().context instanceof Other);
    }
}
