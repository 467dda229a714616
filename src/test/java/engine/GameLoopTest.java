/*
 * Runs the whole game through MainActivity at 800x480 and checks title-screen behaviour: key
 * delivery, menu taps, pausing, the exit and more-games paths, help and about drawing, and music.
 * Each test starts from a fresh title screen through GameDriver.start and is ended by
 * GameDriver.stop. Taps use game coordinates, which GameDriver doubles into screen pixels. Waits
 * poll the main looper, because the game loop runs on its own thread.
 */
package engine;

import static engine.GameDriver.*;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.KeyEvent;

import com.a.a.b.a.MidpDevice;
import com.telrelix.PaymentSdkV2.Logo.CMGLogo;

import engine.audio.SoundManager;
import engine.effects.Banner;
import engine.game.screen.IntroScreen;
import engine.game.screen.LoadingScreen;
import engine.game.screen.PlayScreen;
import engine.game.screen.WorldScreen;
import engine.state.ScreenManager;
import engine.util.KeyState;

import java.util.Properties;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The game through MainActivity on an 800x480 screen (twice the game's 400x240). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameLoopTest {
    @Before
    public void startAtTitle() throws Exception {
        // Every data source gets empty media info, which ShadowMediaPlayer requires before it
        // accepts a source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        start();
    }

    @After
    public void end() {
        stop();
    }

    @Test
    public void titlePlaysByTicksAndKeysReachKeyState() throws Exception {
        // Waiting until the title's map view reaches action 1 makes sure the title is ticking
        // before keys are sent.
        waitFor(() -> WorldScreen.mapView != null && WorldScreen.mapView.actionId == 1);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // DPAD_UP becomes mask 1 as soon as the event is dispatched. After the UP event the mask
        // is only seen as clear on a later frame, hence the waitFor.
        assertTrue(KeyState.isHeld(1));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        waitFor(() -> !KeyState.isHeld(1));
    }

    @Test
    public void startTapOpensIntro() throws Exception {
        // The test expects a tap at (78, 175) on the title to open IntroScreen at once.
        tap(78, 175);
        assertTrue(ScreenManager.getInstance().getCurrent() instanceof IntroScreen);
    }

    @Test
    public void optionsToggleMusic() throws Exception {
        tap(78, 213);
        // In options, the asserts expect a tap at (280, 94) to turn music off and one at (210, 94)
        // to turn it back on.
        tap(280, 94);
        assertFalse(SoundManager.isMusicEnabled());
        tap(210, 94);
        assertTrue(SoundManager.isMusicEnabled());
    }

    @Test
    public void nothingIsPaintedWhilePaused() throws Exception {
        // While paused nothing ticks, so the banner is still visible after 1.3 s; it is expected
        // to go away only after resume.
        controller.pause();
        Banner.showBanner("x");
        Thread.sleep(1300);
        assertTrue(Banner.visible);
        controller.resume();
        waitFor(() -> !Banner.visible);
    }

    @Test
    public void exitAsksThroughCmgLogoAndCancelLeavesTheGameRunning() throws Exception {
        // The exit tap starts CMGLogo instead of finishing the game. Its negative answer finishes
        // only the logo, and the title still answers a Start tap afterwards.
        tap(322, 213);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CMGLogo.class.getName(), next.getComponent().getClassName());
        CMGLogo logo = Robolectric.buildActivity(CMGLogo.class, next).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logo.isFinishing() && !controller.get().isFinishing());
        tap(78, 175);
        assertTrue(on(IntroScreen.class));
    }

    @Test
    public void moreGamesViewsTheConfiguredAddress() throws Exception {
        tap(200, 213);
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        Properties settings = new Properties();
        // The expected address is read from the app's own payment.properties asset, so the check
        // holds for any configured value.
        settings.load(controller.get().getAssets().open("payment.properties"));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(settings.getProperty("moregame"), view.getDataString());
    }

    @Test
    public void helpShowsItsImageAndAboutItsText() throws Exception {
        Bitmap screen = MidpDevice.sharedBitmap;
        int help = BitmapFactory.decodeStream(controller.get().getAssets().open("img/help.png"))
                .copy(Bitmap.Config.RGB_565, false).getPixel(5, 5);
        tap(200, 175);
        waitFor(() -> screen.getPixel(5, 5) == help);
        tap(200, 175);
        waitFor(() -> screen.getPixel(5, 5) != help);
        tap(322, 175);
        // About counts as drawn when the corner pixel is black and at least one of the 96000
        // pixels (400x240) is white.
        waitFor(() -> screen.getPixel(5, 5) == Color.BLACK
                && IntStream.range(0, 96000).anyMatch(i -> screen.getPixel(i % 400, i / 400) == Color.WHITE));
    }

    private static MediaPlayer music(int id) {
        // Reads private fields. It asserts the current music id before returning the player, which
        // is null while music is off.
        assertEquals(id, (int) ReflectionHelpers.getField(SoundManager.getInstance(), "musicId"));
        return ReflectionHelpers.getField(SoundManager.getInstance(), "music");
    }

    @Test
    public void titleAndLevelBandPlayTheirMusicAndMusicOffPlaysNone() throws Exception {
        assertTrue(music(1).isPlaying() && music(1).isLooping());
        SparseIntArray effects = ReflectionHelpers.getField(SoundManager.getInstance(), "samples");
        effects.clear();
        tap(78, 213);
        // Because the samples were cleared just before, key 57 can only have been played by the
        // options tap.
        assertTrue(effects.indexOfKey(57) >= 0);
        tap(280, 94);
        assertNull(music(1));
        // startNewGame runs inside inLoop, between two game ticks. With music off, the level sets
        // music id 4 without creating a player, and enableMusic then starts it.
        inLoop(() -> LoadingScreen.startNewGame(20));
        waitFor(() -> on(PlayScreen.class));
        assertNull(music(4));
        SoundManager.getInstance().enableMusic();
        assertTrue(music(4).isPlaying());
    }
}
