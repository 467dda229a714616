package engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import b.a.a.Display;
import cn.cmgame.billing.api.GameInterface;
import com.talralin.kof.MainActivity;
import com.talrivel.core.MidletHostActivity;
import com.talrivel.core.MidletManager;

import engine.audio.SoundManager;
import engine.game.screen.PaymentScreen;
import engine.game.screen.TitleScreen;
import engine.progress.Progress;
import engine.script.MapCodec;
import engine.state.GameScreen;
import engine.state.ScreenManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Tests' driver: starts the app as a new process would, taps in game pixels, presses keys, waits, stops. */
final class GameDriver {
    /**
     * Shared by every test in the JVM; start() stops whatever it points at before building a new
     * one.
     */
    static ActivityController<MainActivity> controller;

    /** Stops an earlier start, starts MainActivity as a new process and waits until its title screen has entered. */
    static void start() throws Exception {
        // Stopping first destroys the earlier app before its static state is reset.
        stop();
        newProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Taps and keys before the title screen has entered would reach an earlier screen.
        waitFor(() -> on(TitleScreen.class));
        // An empty step under the loop's lock returns only once the loop is between ticks.
        inLoop(() -> { });
    }

    /** Puts back the game's static state that earlier starts and tests in this JVM changed, as a new process has it. */
    private static void newProcess() {
        // Every field below is static, so it keeps the last test's values in this JVM unless set
        // back here.
        MidletHostActivity.context = null;
        GameLoop.gameState = null;
        GameScreen.inBattle = false;
        setStaticField(MidletManager.class, "instance", null);
        setStaticField(ScreenManager.class, "instance", null);
        setStaticField(SoundManager.class, "instance", null);
        setStaticField(SoundManager.class, "musicOn", true);
        setStaticField(SoundManager.class, "soundOn", true);
        setStaticField(PaymentScreen.class, "purchased", new boolean[7]);
        setStaticField(PaymentScreen.class, "savedSkills", new boolean[10]);
        PaymentScreen.purchasedCells = new boolean[5][5];
        PaymentScreen.bonusGold = 0;
        setStaticField(Progress.class, "values", new int[300]);
        setStaticField(Progress.class, "maxLevel", 1);
        setStaticField(Progress.class, "extra", 0);
        setStaticField(Progress.class, "finished", false);
        setStaticField(Progress.class, "count", 0);
        Progress.unlocked = false;
        MapCodec.clear();
    }

    static void stop() {
        // Reset before the app is destroyed so the next start is unpaid.
        GameInterface.setPaidForTest(false);
        MidletManager.getInstance().destroyApp();
    }

    static boolean on(Class<?> screen) {
        return screen.isInstance(ScreenManager.getInstance().getCurrent());
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // At most 800 rounds of idling the main looper and sleeping 10 ms, about 8 seconds.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition met only on the last round still
        // passes.
        assertTrue(done.getAsBoolean());
    }

    /** Runs a step on the game's side, between two ticks of its loop (and after its start-up). */
    static void inLoop(Runnable step) {
        // Holds the current displayable's monitor, so the step cannot overlap a tick that holds
        // the same lock.
        synchronized (Display.getInstance().getCurrent()) {
            step.run();
        }
    }

    /** A tap at game coordinates (the screen is twice the game's size). */
    static void tap(int x, int y) throws Exception {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            // Game pixels are doubled: tap(78, 175) lands at (156, 350) on the 800x480 screen.
            MotionEvent e = MotionEvent.obtain(t, t, action, x * 2, y * 2, 0);
            controller.get().getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
            // Idles after both down and up so the view handles them in order, each before the next
            // is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Leaves the game loop a few frames to act on the tap before the caller checks.
        Thread.sleep(150);
    }

    /** The Android Back key, held for a few frames, through the activity as the system sends it. */
    static void back() throws Exception {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Thread.sleep(150);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Thread.sleep(100);
    }

    /** A keypad key (J2ME code) held for a few frames. */
    static void key(int code) throws Exception {
        // Calls the game loop directly, skipping Android's key mapping, so codes are J2ME ones
        // such as -5.
        GameLoop loop = (GameLoop) Display.getInstance().getCurrent();
        loop.keyPressed(code);
        Thread.sleep(150);
        loop.keyReleased(code);
        Thread.sleep(100);
    }
}
