/*
 * Runs the app through MainActivity and checks the in-game menu pages, the script shop, the
 * elder's quest and the SMS shop, with taps and key codes in game coordinates. The play helper
 * starts the app, enters a level and returns the focused hero. Tests set the hero's score (spent
 * as gold), stats and position directly, work the menus, then assert on the hero and its deck.
 * stop runs after each test so static state does not carry over.
 */
package engine;

import static engine.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.cmgame.billing.api.GameInterface;

import engine.audio.SoundManager;
import engine.battle.BattleController;
import engine.game.screen.LoadingScreen;
import engine.game.screen.MenuScreen;
import engine.game.screen.PaymentScreen;
import engine.game.screen.PlayScreen;
import engine.game.screen.ShopScreen;
import engine.game.screen.TitleScreen;
import engine.game.screen.TaskListScreen;
import engine.progress.Progress;
import engine.quest.Quest;
import engine.quest.QuestManager;
import engine.state.GameScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 21-24 through MainActivity on the shipped data; taps and keys in game coordinates and codes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenusTest {
    private BattleController play(int level) throws Exception {
        start();
        inLoop(() -> {
            // Level 0 is entered through resetLoading, as newGame does from the level select; any
            // other level starts directly.
            if (level == 0) {
                LoadingScreen.resetLoading();
            } else {
                LoadingScreen.startNewGame(level);
            }
        });
        waitFor(() -> on(PlayScreen.class));
        return GameLoop.gameState.focus;
    }

    @After
    public void end() {
        stop();
    }

    @Test
    public void inGameMenuPagesWork() throws Exception {
        BattleController hero = play(0);
        // progress 1 gives one unspent point, and str keeps stat 2's value before it is spent.
        hero.progress = 1;
        hero.score = 100;
        int str = hero.statValues[2];
        key(-6);
        assertTrue(on(MenuScreen.class));
        // Two taps at (155, 64) select and raise stat 2; undo at (288, 218) takes the point back
        // and leaves progress at 1.
        tap(155, 64);
        tap(155, 64);
        assertEquals(str + 1, hero.statValues[2]);
        tap(288, 218);
        tap(288, 218);
        assertEquals(str, hero.statValues[2]);
        assertEquals(1, hero.progress);
        // the same with the keypad: fire selects the first attribute and adds a point, undo takes it back
        key(-5);
        key(-5);
        assertEquals(str + 1, hero.statValues[2]);
        tap(288, 218);
        tap(288, 218);
        assertEquals(str, hero.statValues[2]);
        assertEquals(1, hero.progress);
        tap(155, 64);
        tap(155, 64);
        // After raising again, (218, 218) confirms, so the point is spent and progress drops to 0.
        tap(218, 218);
        tap(218, 218);
        assertEquals(0, hero.progress);
        // On the next page, the double tap at (148, 147) opens a popup; after the tap at (200,
        // 120) skill 0 is not set in the deck.
        tap(151, 25);
        tap(148, 68);
        tap(148, 147);
        tap(148, 147);
        assertTrue(GameScreen.inBattle);
        tap(200, 120);
        waitFor(() -> !GameScreen.inBattle);
        assertFalse(hero.deck.isSet((short) 0));
        // On the page at (243, 25), the purchase fills the whole deck while score stays 0.
        tap(243, 25);
        tap(272, 128);
        tap(272, 128);
        tap(150, 158);
        assertTrue(hero.deck.allSet());
        assertEquals(0, hero.score);
        int hp = hero.statValues[0];
        // A second purchase with no gold changes neither the score nor stat 0.
        tap(64, 68);
        tap(64, 68);
        tap(150, 158);
        assertEquals(0, hero.score);
        assertEquals(hp, hero.statValues[0]);
        // With max level raised to 2, (288, 218) opens the payment screen, and (338, 199) returns
        // to the menu.
        Progress.raiseMaxLevel(2);
        tap(288, 218);
        assertTrue(on(PaymentScreen.class));
        tap(338, 199);
        assertTrue(on(MenuScreen.class));
        tap(151, 25);
        tap(148, 68);
        // Two taps at (48, 218) clear grid cell (0, 0) to -1; two at (236, 147) put skill 2 there.
        tap(48, 218);
        tap(48, 218);
        assertEquals(-1, hero.deck.getGrid(0, 0));
        tap(236, 147);
        tap(236, 147);
        assertEquals(2, hero.deck.getGrid(0, 0));
        // clear armed on the second slot does not carry over to the first
        tap(192, 68);
        tap(48, 218);
        tap(148, 68);
        tap(48, 218);
        assertEquals(2, hero.deck.getGrid(0, 0));
        // On the page at (335, 25), the tap at (250, 74) turns music off and two taps at (210,
        // 164) go to the title screen.
        tap(335, 25);
        tap(250, 74);
        assertFalse(SoundManager.isMusicEnabled());
        tap(210, 164);
        tap(210, 164);
        assertTrue(on(TitleScreen.class));
    }

    @Test
    public void scriptShopSellsItemsAndGearForGold() throws Exception {
        BattleController hero = play(1);
        // Fire from x 220 in level 1 opens the shop screen.
        hero.setPosition((short) 220, (short) 150);
        hero.score = 30;
        key(-5);
        waitFor(() -> on(ShopScreen.class));
        key(-6);
        key(-6);
        key(-4);
        key(-6);
        // Each purchase waits for UI cell (25, 1) to be ready before the confirming key.
        waitFor(() -> engine.map.UiLayout.getInstance().isReady(25, 1));
        key(-6);
        // The first purchase costs 20: score 30 becomes 10, and item 0's count becomes 2.
        assertEquals(10, hero.score);
        assertEquals(2, hero.deck.getCount(0));
        key(-6);
        waitFor(() -> engine.map.UiLayout.getInstance().isReady(25, 1));
        key(-6);
        // The repeat attempt, with only 10 left, buys nothing.
        assertEquals(10, hero.score);
        key(-7);
        key(-7);
        key(-4);
        key(-6);
        // The item on the next tab costs all 60 gold, leaving 0.
        hero.score = 60;
        key(-6);
        waitFor(() -> engine.map.UiLayout.getInstance().isReady(25, 1));
        key(-6);
        assertEquals(0, hero.score);
        assertEquals(1, hero.deck.getTotal(0));
        // Two backs leave the shop and return to play.
        back();
        back();
        waitFor(() -> on(PlayScreen.class));
    }

    @Test
    public void elderQuestIsAcceptedProgressedAndRewarded() throws Exception {
        BattleController hero = play(1);
        Quest foes = QuestManager.getInstance().getQuest(0);
        // Fire from x 100 meets the elder; the first task list is backed out of, and the second
        // accepts the task with the tap at (98, 194).
        hero.setPosition((short) 100, (short) 150);
        key(-5);
        waitFor(() -> on(TaskListScreen.class));
        back();
        waitFor(() -> on(PlayScreen.class));
        key(-5);
        waitFor(() -> on(TaskListScreen.class));
        key(-6);
        key(-6);
        tap(98, 194);
        waitFor(() -> on(PlayScreen.class));
        // Quest state 1 follows acceptance, 2 follows the foes' defeat and 3 follows the reward.
        assertEquals(1, foes.state);
        // a real fight: each foe in turn is met away from the NPCs and struck down with one blow
        for (int i = 0; i < 40 && foes.state == 1; i++) {
            inLoop(() -> {
                // Stat 6 is raised every round, and a foe with flag 16384 is passed over so the
                // next one is met.
                hero.statValues[6] = 9999;
                for (engine.entity.Unit u : GameLoop.gameState.entities) {
                    if (u instanceof engine.battle.MonsterUnit && !u.getFlagSet().hasFlag(16384)) {
                        u.setPosition((short) 340, (short) 150);
                        hero.setPosition((short) 340, (short) 150);
                        break;
                    }
                }
            });
            key(-5);
        }
        assertEquals(2, foes.state);
        hero.setPosition((short) 100, (short) 150);
        int score = hero.score;
        key(-5);
        waitFor(() -> on(TaskListScreen.class));
        key(-6);
        key(-6);
        tap(200, 120);
        waitFor(() -> on(PlayScreen.class));
        assertEquals(3, foes.state);
        // The reward is 30 gold, and item 0's count reaches 2.
        assertEquals(score + 30, hero.score);
        assertEquals(2, hero.deck.getCount(0));
        Quest fang = QuestManager.getInstance().getQuest(1);
        // The second quest is accepted and its goal met by adding item 2 directly, with no fight.
        QuestManager.accept(fang);
        hero.deck.addCount((short) 2, 1);
        assertEquals(2, fang.state);
    }

    @Test
    public void smsShopChargesOnlyWhenPaid() throws Exception {
        BattleController hero = play(0);
        // The tap at (306, 12) opens the payment screen from play; unpaid, the purchase taps still
        // leave the deck unfilled after 300 ms.
        tap(306, 12);
        assertTrue(on(PaymentScreen.class));
        tap(200, 160);
        tap(200, 160);
        tap(200, 120);
        Thread.sleep(300);
        assertFalse(hero.deck.allSet());
        // Once paid, the same purchase fills the deck and writes the DB_ZERO_FEE record.
        GameInterface.setPaidForTest(true);
        tap(200, 160);
        tap(200, 120);
        waitFor(() -> hero.deck.allSet());
        assertTrue(app.render.RecordStorage.readRecord("DB_ZERO_FEE") != null);
        tap(338, 199);
        assertTrue(on(PlayScreen.class));
    }
}
