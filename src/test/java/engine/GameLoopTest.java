package engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talralin.kof.MainActivity;
import com.talrivel.core.MainActivity2;
import com.talrivel.core.MidletManager;

import engine.audio.SoundManager;
import engine.effects.Banner;
import engine.game.screen.IntroScreen;
import engine.game.screen.ShopScreen2;
import engine.game.screen.WorldScreen;
import engine.state.GameScreen;
import engine.state.ScreenManager;
import engine.util.KeyState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The game through MainActivity on an 800x480 screen (twice the game's 400x240). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameLoopTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void startAtTitle() throws Exception {
        GameScreen before = ScreenManager.getInstance().getCurrent();
        Object midlet = MidletManager.getInstance().getCurrent();
        MainActivity2.context = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (MidletManager.getInstance().getCurrent() == midlet) {
            // a MIDlet from an earlier test is kept by the manager: start the game again
            MidletManager.getInstance().analyzeManifest();
        }
        waitFor(() -> ScreenManager.getInstance().getCurrent() != before
                && ScreenManager.getInstance().getCurrent() instanceof ShopScreen2);
    }

    @After
    public void stop() {
        MidletManager.getInstance().destroyApp();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A tap at game coordinates. */
    private void tap(int x, int y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, action, x * 2, y * 2, 0);
            controller.get().getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void titlePlaysByTicksAndKeysReachKeyState() throws Exception {
        waitFor(() -> WorldScreen.mapView != null && WorldScreen.mapView.actionId == 1);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(KeyState.isHeld(1));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        waitFor(() -> !KeyState.isHeld(1));
    }

    @Test
    public void startTapOpensIntro() {
        tap(78, 175);
        assertTrue(ScreenManager.getInstance().getCurrent() instanceof IntroScreen);
    }

    @Test
    public void optionsToggleMusic() {
        tap(78, 213);
        tap(280, 94);
        assertFalse(SoundManager.isMusicEnabled());
        tap(210, 94);
        assertTrue(SoundManager.isMusicEnabled());
    }

    @Test
    public void nothingIsPaintedWhilePaused() throws Exception {
        controller.pause();
        Banner.showBanner("x");
        Thread.sleep(1300);
        assertTrue(Banner.visible);
        controller.resume();
        waitFor(() -> !Banner.visible);
    }
}
