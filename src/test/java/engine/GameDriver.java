package engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import b.a.a.Display;
import cn.cmgame.billing.api.GameInterface;
import com.talralin.kof.MainActivity;
import com.talrivel.core.MainActivity2;
import com.talrivel.core.MidletManager;

import engine.game.screen.ShopScreen2;
import engine.state.GameScreen;
import engine.state.ScreenManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Tests' driver: starts the app as a new process would, taps in game pixels, presses keys, waits, stops. */
final class GameDriver {
    static ActivityController<MainActivity> controller;

    /** Stops an earlier start, starts MainActivity and waits for its new title screen. */
    static void start() throws Exception {
        stop();
        GameScreen before = ScreenManager.getInstance().getCurrent();
        MainActivity2.context = null;
        GameLoop.gameState = null;
        GameScreen.inBattle = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (MidletManager.getInstance().isNotStarted()) {
            // the manager keeps its destroyed MIDlet, so the new activity does not read the manifest
            MidletManager.getInstance().analyzeManifest();
        }
        waitFor(() -> ScreenManager.getInstance().getCurrent() != before && on(ShopScreen2.class));
    }

    static void stop() {
        GameInterface.setPaidForTest(false);
        MidletManager.getInstance().destroyApp();
    }

    static boolean on(Class<?> screen) {
        return screen.isInstance(ScreenManager.getInstance().getCurrent());
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs a step on the game's side, between two ticks of its loop (and after its start-up). */
    static void inLoop(Runnable step) {
        synchronized (Display.getInstance().getCurrent()) {
            step.run();
        }
    }

    /** A tap at game coordinates (the screen is twice the game's size). */
    static void tap(int x, int y) throws Exception {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, action, x * 2, y * 2, 0);
            controller.get().getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(150);
    }

    /** A keypad key (J2ME code) held for a few frames. */
    static void key(int code) throws Exception {
        GameLoop loop = (GameLoop) Display.getInstance().getCurrent();
        loop.keyPressed(code);
        Thread.sleep(150);
        loop.keyReleased(code);
        Thread.sleep(100);
    }
}
