/*
 * Runs the app headless under Robolectric and replays a scripted list of taps, keys, waits and
 * frame captures, so screens can be reached and saved as PNG files without a device. run starts
 * MainActivity, lets it settle, and then walks the event file line by line. Each tap becomes a
 * DOWN and UP touch pair, and each key a DOWN and UP key event, with 100 ms between them and an
 * idle after every line. idle both advances the main looper's clock and sleeps in real time, so
 * the game thread, which runs on its own, keeps pace. At the end it prints the latest toast text
 * and takes the activity through pause, stop and destroy.
 */
package com.talralin.kof;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: starts MainActivity on a landscape 800x480 screen and replays the file named
 * by -Dlaunch.events, one event a line: "tap X Y" (screen pixels), "key NAME" (KEYCODE_ prefix
 * optional), "wait MS", "frame NAME" (the window as NAME.png under -Dlaunch.out); # starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Launch {
    private MainActivity activity;

    @Test
    public void run() throws Exception {
        String events = System.getProperty("launch.events", "");
        File out = new File(System.getProperty("launch.out", "target/frames"));
        out.mkdirs();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(100);
        // An empty launch.events property replays nothing, so the activity just starts and stops.
        List<String> lines = events.isEmpty() ? Collections.<String>emptyList() : Files.readAllLines(Paths.get(events));
        for (String line : lines) {
            // A line whose first word matches no event, such as one starting with "#" or a blank
            // line, only idles; words after the ones an event uses are ignored.
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("tap")) {
                touch(MotionEvent.ACTION_DOWN, w);
                idle(100);
                touch(MotionEvent.ACTION_UP, w);
            } else if (w[0].equals("key")) {
                // "DPAD_UP" and "KEYCODE_DPAD_UP" both resolve to the same key code.
                int code = KeyEvent.keyCodeFromString(w[1].startsWith("KEYCODE_") ? w[1] : "KEYCODE_" + w[1]);
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                idle(100);
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            } else if (w[0].equals("wait")) {
                idle(Long.parseLong(w[1]));
            } else if (w[0].equals("frame")) {
                View decor = activity.getWindow().getDecorView();
                // The bitmap takes the decor view's current size and the view draws itself into
                // it, so the PNG shows the whole window.
                Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(frame));
                try (FileOutputStream png = new FileOutputStream(new File(out, w[1] + ".png"))) {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, png);
                }
                System.out.println("frame " + new File(out, w[1] + ".png"));
            }
            idle(0);
        }
        System.out.println("last message: " + ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    private void touch(int action, String[] w) {
        long t = SystemClock.uptimeMillis();
        // Coordinates come straight from the line as screen pixels, with no scaling.
        MotionEvent e = MotionEvent.obtain(t, t, action, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Runs the main looper for ms of real time, its clock kept in step, while the game thread runs. */
    private static void idle(long ms) throws InterruptedException {
        // Because the loop is do-while, idle(0) still does one 10 ms step.
        long end = System.currentTimeMillis() + ms;
        do {
            // Advancing the looper clock by the same 10 ms the thread sleeps keeps posted handler
            // delays in step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
