package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import engine.audio.SoundManager;
import engine.battle.BattleController;
import engine.game.screen.LoadingScreen;
import engine.game.screen.MenuScreen;
import engine.game.screen.PaymentScreen;
import engine.game.screen.PlayScreen;
import engine.game.screen.ShopScreen;
import engine.game.screen.ShopScreen2;
import engine.game.screen.TaskListScreen;
import engine.progress.Progress;
import engine.quest.Quest;
import engine.quest.QuestManager;
import engine.state.GameScreen;
import engine.state.ScreenManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 21-24 through MainActivity on the shipped data; taps and keys in game coordinates and codes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenusTest {
    private ActivityController<MainActivity> controller;

    private BattleController play(int level) throws Exception {
        Object midlet = MidletManager.getInstance().getCurrent();
        MainActivity2.context = null;
        GameLoop.gameState = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (MidletManager.getInstance().getCurrent() == midlet) {
            MidletManager.getInstance().analyzeManifest();
        }
        waitFor(() -> ScreenManager.getInstance().getCurrent() instanceof ShopScreen2);
        if (level == 0) {
            LoadingScreen.resetLoading();
        } else {
            LoadingScreen.startNewGame(level);
        }
        waitFor(() -> ScreenManager.getInstance().getCurrent() instanceof PlayScreen);
        return GameLoop.gameState.focus;
    }

    @After
    public void stop() throws Exception {
        GameInterface.setPaidForTest(false);
        MidletManager.getInstance().destroyApp();
        Thread.sleep(300);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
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
        Thread.sleep(150);
    }

    /** A keypad key (J2ME code) pressed for a few frames. */
    private static void key(int code) throws Exception {
        GameLoop loop = (GameLoop) Display.getInstance().getCurrent();
        loop.keyPressed(code);
        Thread.sleep(150);
        loop.keyReleased(code);
        Thread.sleep(100);
    }

    @Test
    public void inGameMenuPagesWork() throws Exception {
        BattleController hero = play(0);
        hero.progress = 1;
        hero.score = 100;
        int str = hero.statValues[2];
        key(-6);
        assertTrue(on(MenuScreen.class));
        tap(155, 64);
        tap(155, 64);
        assertEquals(str + 1, hero.statValues[2]);
        tap(288, 218);
        tap(288, 218);
        assertEquals(str, hero.statValues[2]);
        assertEquals(1, hero.progress);
        tap(155, 64);
        tap(155, 64);
        tap(218, 218);
        tap(218, 218);
        assertEquals(0, hero.progress);
        tap(151, 25);
        tap(148, 68);
        tap(148, 147);
        tap(148, 147);
        assertTrue(GameScreen.inBattle);
        tap(200, 120);
        waitFor(() -> !GameScreen.inBattle);
        assertFalse(hero.deck.isSet((short) 0));
        tap(243, 25);
        tap(272, 128);
        tap(272, 128);
        tap(150, 158);
        assertTrue(hero.deck.allSet());
        assertEquals(0, hero.score);
        int hp = hero.statValues[0];
        tap(64, 68);
        tap(64, 68);
        tap(150, 158);
        assertEquals(0, hero.score);
        assertEquals(hp, hero.statValues[0]);
        Progress.raiseMaxLevel(2);
        tap(288, 218);
        assertTrue(on(PaymentScreen.class));
        tap(338, 199);
        assertTrue(on(MenuScreen.class));
        tap(151, 25);
        tap(148, 68);
        tap(48, 218);
        tap(48, 218);
        assertEquals(-1, hero.deck.getGrid(0, 0));
        tap(236, 147);
        tap(236, 147);
        assertEquals(2, hero.deck.getGrid(0, 0));
        tap(335, 25);
        tap(250, 74);
        assertFalse(SoundManager.isMusicEnabled());
        tap(210, 164);
        tap(210, 164);
        assertTrue(on(ShopScreen2.class));
    }

    @Test
    public void scriptShopSellsItemsAndGearForGold() throws Exception {
        BattleController hero = play(1);
        hero.setPosition((short) 220, (short) 150);
        hero.score = 30;
        key(-5);
        waitFor(() -> on(ShopScreen.class));
        key(-6);
        key(-6);
        key(-4);
        key(-6);
        waitFor(() -> engine.map.TileMap2.getInstance().isReady(25, 1));
        key(-6);
        assertEquals(10, hero.score);
        assertEquals(2, hero.deck.getCount(0));
        key(-6);
        waitFor(() -> engine.map.TileMap2.getInstance().isReady(25, 1));
        key(-6);
        assertEquals(10, hero.score);
        key(-7);
        key(-7);
        key(-4);
        key(-6);
        hero.score = 60;
        key(-6);
        waitFor(() -> engine.map.TileMap2.getInstance().isReady(25, 1));
        key(-6);
        assertEquals(0, hero.score);
        assertEquals(1, hero.deck.getTotal(0));
        key(-7);
        key(-7);
        waitFor(() -> on(PlayScreen.class));
    }

    @Test
    public void elderQuestIsAcceptedProgressedAndRewarded() throws Exception {
        BattleController hero = play(1);
        Quest foes = QuestManager.getInstance().getQuest(0);
        hero.setPosition((short) 100, (short) 150);
        key(-5);
        waitFor(() -> on(TaskListScreen.class));
        key(-6);
        key(-6);
        tap(98, 194);
        waitFor(() -> on(PlayScreen.class));
        assertEquals(1, foes.state);
        QuestManager.getInstance().onMonsterKilled(1);
        QuestManager.getInstance().onMonsterKilled(1);
        assertEquals(2, foes.state);
        int score = hero.score;
        key(-5);
        waitFor(() -> on(TaskListScreen.class));
        key(-6);
        key(-6);
        tap(200, 120);
        waitFor(() -> on(PlayScreen.class));
        assertEquals(3, foes.state);
        assertEquals(score + 30, hero.score);
        assertEquals(2, hero.deck.getCount(0));
        Quest fang = QuestManager.getInstance().getQuest(1);
        QuestManager.accept(fang);
        hero.deck.addCount((short) 2, 1);
        assertEquals(2, fang.state);
    }

    @Test
    public void smsShopChargesOnlyWhenPaid() throws Exception {
        BattleController hero = play(0);
        tap(306, 12);
        assertTrue(on(PaymentScreen.class));
        tap(200, 160);
        tap(200, 160);
        tap(200, 120);
        Thread.sleep(300);
        assertFalse(hero.deck.allSet());
        GameInterface.setPaidForTest(true);
        tap(200, 160);
        tap(200, 120);
        waitFor(() -> hero.deck.allSet());
        assertTrue(app.render.RecordStorage.readRecord("DB_ZERO_FEE") != null);
        tap(338, 199);
        assertTrue(on(PlayScreen.class));
    }

    private static boolean on(Class<?> screen) {
        return screen.isInstance(ScreenManager.getInstance().getCurrent());
    }
}
