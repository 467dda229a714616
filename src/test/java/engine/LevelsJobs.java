package engine;

import static org.junit.Assert.assertEquals;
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

import engine.battle.MonsterUnit;
import engine.game.screen.LevelResultScreen;
import engine.game.screen.LoadingScreen;
import engine.game.screen.MenuOverlayScreen;
import engine.game.screen.PlayScreen;
import engine.game.screen.ShopScreen2;
import engine.game.screen.WorldScreen;
import engine.map.ResourceTable;
import engine.script.MapCodec;
import engine.state.GameScreen;
import engine.state.ScreenManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 15-20 and 25 on the shipped level data, from the title through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelsJobs {
    private ActivityController<MainActivity> controller;

    /** Starts the app and taps Start, then Skip: a new game (level 0) or, with a save, the level select. */
    private void start() throws Exception {
        Object midlet = MidletManager.getInstance().getCurrent();
        MainActivity2.context = null;
        GameLoop.gameState = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (MidletManager.getInstance().getCurrent() == midlet) {
            MidletManager.getInstance().analyzeManifest();
        }
        waitFor(() -> on(ShopScreen2.class) && WorldScreen.mapView != null && WorldScreen.mapView.actionId == 1);
        tap(78, 175);
        tap(370, 225);
    }

    /** A new game: the intro leads to level 0, or with a save to the level select, from where it is started. */
    private void newGame() throws Exception {
        start();
        waitFor(() -> on(PlayScreen.class) || on(MenuOverlayScreen.class));
        if (on(MenuOverlayScreen.class)) {
            LoadingScreen.resetLoading();
        }
        waitFor(() -> on(PlayScreen.class) && GameLoop.gameState.levelId == 0);
    }

    @After
    public void stop() {
        GameInterface.setPaidForTest(false);
        MidletManager.getInstance().destroyApp();
    }

    private static boolean on(Class<?> screen) {
        return screen.isInstance(ScreenManager.getInstance().getCurrent());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void tap(int x, int y) throws Exception {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, action, x * 2, y * 2, 0);
            controller.get().getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
            waitFor(() -> true);
        }
        Thread.sleep(200);
    }

    /** A keypad key (J2ME code) held for a few frames. */
    private static void key(int code) throws Exception {
        GameLoop loop = (GameLoop) Display.getInstance().getCurrent();
        loop.keyPressed(code);
        Thread.sleep(150);
        loop.keyReleased(code);
        Thread.sleep(100);
    }

    @Test
    public void newGameWalksToTheElderWhoseChoiceTheScriptReads() throws Exception {
        newGame();
        int x = GameLoop.gameState.focus.getPosX();
        assertTrue(GameLoop.gameState.focus.statValues[0] > 0 && GameLoop.gameState.focus.statValues[9] > 0);
        for (int i = 0; i < 8 && MapCodec.getVar(20) < 2; i++) {
            key(on(PlayScreen.class) ? -4 : -5);
        }
        assertTrue(GameLoop.gameState.focus.getPosX() > x);
        waitFor(() -> MapCodec.getVar(20) == 2 && on(PlayScreen.class));
        assertEquals(0, ResourceTable.getFlag(0));
    }

    @Test
    public void clearedLevelShowsResultNextLevelAndSaveLeadsToLockedLevelSelect() throws Exception {
        newGame();
        GameLoop.gameState.focus.setPosition((short) 520, (short) 150);
        ((MonsterUnit) GameLoop.gameState.entities[5]).setWaiting();
        waitFor(() -> on(LevelResultScreen.class));
        for (int i = 0; i < 20 && on(LevelResultScreen.class); i++) {
            tap(265, 200);
        }
        waitFor(() -> on(PlayScreen.class) && GameLoop.gameState.levelId == 1);
        MidletManager.getInstance().destroyApp();
        start();
        waitFor(() -> on(MenuOverlayScreen.class));
        tap(44, 19);
        tap(52, 163);
        tap(52, 163);
        assertTrue(!GameScreen.inBattle && on(MenuOverlayScreen.class));
    }

    @Test
    public void deathOffersReviveAndRefusalLeadsToLevelSelect() throws Exception {
        newGame();
        GameLoop.gameState.focus.getFlagSet().addFlags(8192);
        waitFor(() -> GameScreen.inBattle);
        tap(200, 120);
        waitFor(() -> on(MenuOverlayScreen.class));
    }
}
