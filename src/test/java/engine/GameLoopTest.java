package engine;

import static engine.GameDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import engine.audio.SoundManager;
import engine.effects.Banner;
import engine.game.screen.IntroScreen;
import engine.game.screen.WorldScreen;
import engine.state.ScreenManager;
import engine.util.KeyState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game through MainActivity on an 800x480 screen (twice the game's 400x240). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameLoopTest {
    @Before
    public void startAtTitle() throws Exception {
        start();
    }

    @After
    public void end() {
        stop();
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
    public void startTapOpensIntro() throws Exception {
        tap(78, 175);
        assertTrue(ScreenManager.getInstance().getCurrent() instanceof IntroScreen);
    }

    @Test
    public void optionsToggleMusic() throws Exception {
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
