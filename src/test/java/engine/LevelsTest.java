/*
 * Drives the full app under Robolectric on an 800x480 landscape screen through the GameDriver
 * helpers, covering level play, fights, script variables, the result board, the gate popup and the
 * save. Most tests begin with newGame, which reaches level 0 whether or not a save exists. They
 * then set hero and monster state directly (positions, stats, flags, script variables) so an
 * outcome comes quickly and the same way each run, and wait for the running game to react. Static
 * game state persists across calls, so the @After method stops the app after every test.
 */
package engine;

import static engine.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import b.a.a.Display;
import cn.cmgame.billing.api.GameInterface;

import engine.battle.BattleController;
import engine.battle.MonsterUnit;
import engine.battle.SummonUnit;
import engine.camera.CameraManager;
import engine.core.projectile.ProjectileManager;
import engine.effects2.EffectManager;
import engine.entity.Unit;
import engine.game.screen.LevelResultScreen;
import engine.game.screen.LoadingScreen;
import engine.game.screen.LevelSelectScreen;
import engine.game.screen.PlayScreen;
import engine.game.screen.TransitionPage;
import engine.game.screen.WorldScreen;
import engine.map.ResourceTable;
import engine.progress.Progress;
import engine.script.MapCodec;
import engine.state.GameScreen;
import engine.state.ScreenManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 15-20 and 25 (levels, fights, scripts, results, gate, save) on the shipped data, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelsTest {
    /** Starts the app and taps Start, then Skip: a new game (level 0) or, with a save, the level select. */
    private static void startGame() throws Exception {
        start();
        // Waits until the world map view exists and sits at action 1 before the Start and Skip
        // taps, so they do not reach a screen that is still loading.
        waitFor(() -> WorldScreen.mapView != null && WorldScreen.mapView.actionId == 1);
        tap(78, 175);
        tap(370, 225);
    }

    /** A new game: the intro leads to level 0 (with a save to the level select, from where level 0 starts). */
    private static void newGame() throws Exception {
        startGame();
        waitFor(() -> on(PlayScreen.class) || on(LevelSelectScreen.class));
        if (on(LevelSelectScreen.class)) {
            // From the level select, level 0 is started by running resetLoading inside the loop
            // rather than by tapping a stage.
            inLoop(LoadingScreen::resetLoading);
        }
        // Checking levelId as well as the screen keeps a play screen of another level from
        // satisfying the wait.
        waitFor(() -> on(PlayScreen.class) && GameLoop.gameState.levelId == 0);
    }

    @After
    public void end() {
        // JUnit runs this after every test, failing or not, so each test starts the app afresh.
        stop();
    }

    @Test
    public void newGameWalksToTheElderWhoseChoiceTheScriptReads() throws Exception {
        newGame();
        // The starting x is kept to prove later that the hero walked right.
        int x = GameLoop.gameState.focus.getPosX();
        // A freshly started hero must have positive values in stat slots 0 and 9.
        assertTrue(GameLoop.gameState.focus.statValues[0] > 0 && GameLoop.gameState.focus.statValues[9] > 0);
        // At most eight presses: right (-4) while the play screen is showing, otherwise fire (-5),
        // stopping once script variable 20 reaches 2.
        for (int i = 0; i < 8 && MapCodec.getVar(20) < 2; i++) {
            key(on(PlayScreen.class) ? -4 : -5);
        }
        assertTrue(GameLoop.gameState.focus.getPosX() > x);
        // The script has set variable 20 to 2 and control is back on the play screen.
        waitFor(() -> MapCodec.getVar(20) == 2 && on(PlayScreen.class));
        assertEquals(0, ResourceTable.getFlag(0));
    }

    @Test
    public void attacksKillAMonsterForExpAndItsDropGivesItsReward() throws Exception {
        newGame();
        BattleController hero = GameLoop.gameState.focus;
        // Entity slots 3 and 4 of the shipped level 0 hold monsters; slot 4 is set waiting so only
        // slot 3 takes part in the fight.
        MonsterUnit foe = (MonsterUnit) GameLoop.gameState.entities[3];
        ((MonsterUnit) GameLoop.gameState.entities[4]).setWaiting();
        hero.statValues[15] = 1000;
        // At most 30 rounds: each places the hero 40 pixels right of the foe and presses -3 then
        // fire, until the foe's stat 10 is zero or below.
        for (int i = 0; i < 30 && foe.statValues[10] > 0; i++) {
            hero.setPosition((short) (foe.getPosX() + 40), (short) foe.getPosY());
            key(-3);
            key(-5);
        }
        // After the kill the test waits for flag 8192 on the foe, and the hero's type must then be
        // 2.
        waitFor(() -> foe.getFlagSet().hasFlag(8192));
        assertEquals(2, hero.type);
        // Stats 10 and 11 are reset to known values, 10 and 0, so that any rise after the hero
        // stands on the foe's spot shows the drop's reward was taken.
        hero.statValues[10] = 10;
        hero.statValues[11] = 0;
        hero.setPosition((short) foe.getPosX(), (short) foe.getPosY());
        waitFor(() -> hero.statValues[10] > 10 || hero.statValues[11] > 0);
    }

    @Test
    public void runningAttackThrowsAShotAndSkillsFireFromTheHudAndKeyCombos() throws Exception {
        newGame();
        BattleController hero = GameLoop.gameState.focus;
        // Variable 20 is set to 2, the value the elder walk in the first test ends with.
        MapCodec.setVar(20, (short) 2);
        // Keys go straight to the current GameLoop instead of through key(), so this loop controls
        // each press and release and its timing.
        GameLoop loop = (GameLoop) Display.getInstance().getCurrent();
        boolean shot = false;
        for (int i = 0; i < 5 && !shot; i++) {
            // right, right (a run), fire while running (0 lets go): the running attack throws projectile group 1
            for (int code : new int[] {-4, 0, -4, -5, 0}) {
                if (code == 0) {
                    loop.keyReleased(-4);
                    loop.keyReleased(-5);
                } else {
                    loop.keyPressed(code);
                }
                // Events are 80 ms apart, giving the double right press and the fire a fixed
                // rhythm.
                Thread.sleep(80);
            }
            // Up to ten checks 40 ms apart; the active projectiles are read while holding the
            // loop's lock.
            for (int t = 0; t < 10 && !shot; t++) {
                Thread.sleep(40);
                synchronized (loop) {
                    shot = ProjectileManager.getInstance().collectActive() != null;
                }
            }
        }
        assertTrue(shot);
        // With payment simulated as done, the taps at (125, 220) and (200, 120) fill every slot of
        // the skill deck.
        GameInterface.setPaidForTest(true);
        tap(125, 220);
        tap(200, 120);
        assertTrue(hero.deck.allSet());
        // The same HUD tap now fires skill slot 0, which goes into cooldown.
        tap(125, 220);
        assertTrue(hero.deck.isCoolingDown(0));
        // The skill in grid cell (0, 1) must be ready before the key presses, so its later
        // cooldown proves the presses fired it.
        short skill = hero.deck.getGrid(0, 1);
        assertFalse(hero.deck.isCoolingDown(skill));
        // Key -1 then fire, up to five times, until that skill is cooling down.
        for (int i = 0; i < 5 && !hero.deck.isCoolingDown(skill); i++) {
            key(-1);
            key(-5);
        }
        assertTrue(hero.deck.isCoolingDown(skill));
    }

    @Test
    public void overdriveTimingOutFreesInputAndUnitsBearNoPlayerAndAShortSummonRow() throws Exception {
        newGame();
        BattleController hero = GameLoop.gameState.focus;
        MonsterUnit foe = (MonsterUnit) GameLoop.gameState.entities[3];
        inLoop(() -> {
            // a 50-hit chain starts overdrive, which locks input; its time runs out before the overdrive intro claims it
            setField(hero, "comboCount", (short) 50);
            hero.extendLock(-11);
            hero.tick();
            assertFalse(EffectManager.getInstance().allowsInput(hero));
            // One tick after the lock the effect manager still blocks the hero; the second tick is
            // when the time runs out and input is allowed again.
            hero.tick();
            assertTrue(EffectManager.getInstance().allowsInput(hero));
            // a foe choosing its action while there is no player wanders
            GameLoop.gameState.focus = null;
            setField(foe, "idleFlag", false);
            foe.setAnimState((short) 3);
            foe.tick();
            // The focus is put back at once so the rest of the game still sees its player.
            GameLoop.gameState.focus = hero;
            assertTrue((boolean) getField(foe, "pathing"));
            // a summon row of exactly 20 entries ends its death animation without a drop
            short[] row = Arrays.copyOf((short[]) getField(foe, "attrs"), 20);
            // Arrays.copyOf cuts or pads the foe's attrs to exactly 20 entries, and entries 17 and
            // 18 are zeroed on the copy.
            row[17] = 0;
            row[18] = 0;
            SummonUnit summon = new SummonUnit();
            summon.init(row);
            // The summon is hit by itself for 0; one tick later it must carry flag 8192.
            summon.onHit(summon, 0);
            summon.tick();
            assertTrue(summon.getFlagSet().hasFlag(8192));
        });
    }

    /** Taps Next on the result board until it leaves (or a payment popup opens). */
    private static void next() throws Exception {
        waitFor(() -> on(LevelResultScreen.class));
        // At most 20 taps on Next; the loop stops early once the board has gone or
        // GameScreen.inBattle is set, leaving any popup to the caller.
        for (int i = 0; i < 20 && on(LevelResultScreen.class) && !GameScreen.inBattle; i++) {
            tap(265, 200);
        }
    }

    /** Taps a stage of chapter 1 on the level select twice (select, enter). */
    private static void stage(int i) throws Exception {
        // The tap at (44, 19) picks chapter 1; stage buttons sit 76 pixels apart from x 52, so
        // stage 1 is at x 128.
        tap(44, 19);
        tap(52 + i * 76, 163);
        tap(52 + i * 76, 163);
    }

    @Test
    public void clearedLevelsLeadOnTheGateStaysShutUnpaidAndPaidItOpensAStageWithADoor() throws Exception {
        newGame();
        // Moving the hero to x 520 with monster slot 5 waiting brings level 0 to its result board
        // without a fight.
        GameLoop.gameState.focus.setPosition((short) 520, (short) 150);
        ((MonsterUnit) GameLoop.gameState.entities[5]).setWaiting();
        next();
        waitFor(() -> on(PlayScreen.class) && GameLoop.gameState.levelId == 1);
        GameLoop.gameState.focus.setPosition((short) 400, (short) 150);
        // A 300 ms pause lets level 1 run before every monster then present is set waiting.
        Thread.sleep(300);
        for (Unit u : GameLoop.gameState.entities) {
            if (u instanceof MonsterUnit) {
                ((MonsterUnit) u).setWaiting();
            }
        }
        // Score 500 is set before the second board; the paid stage must later start with at least
        // this much.
        GameLoop.gameState.focus.score = 500;
        next();
        // Leaving level 1's board raises the gate popup instead of moving on; the tap at (200,
        // 120) answers it and ends at the level select.
        assertTrue(GameScreen.inBattle);
        tap(200, 120);
        waitFor(() -> on(LevelSelectScreen.class));
        // Unpaid, stage 1 opens nothing and stage 0 shows the popup again, which the same tap
        // closes.
        stage(1);
        assertTrue(!GameScreen.inBattle && on(LevelSelectScreen.class));
        stage(0);
        assertTrue(GameScreen.inBattle);
        tap(200, 120);
        waitFor(() -> !GameScreen.inBattle && on(LevelSelectScreen.class));
        // Starting again now lands on the level select, because a save exists.
        startGame();
        waitFor(() -> on(LevelSelectScreen.class));
        GameInterface.setPaidForTest(true);
        // Paid this time: after the popup on stage 0 is answered, stage 0 starts level 2.
        stage(0);
        tap(200, 120);
        stage(0);
        waitFor(() -> on(PlayScreen.class) && GameLoop.gameState.levelId == 2);
        assertTrue(GameLoop.gameState.focus.score >= 500);
        // Moving the hero to x 560 in level 2 reaches the door, which must lead into level 3.
        GameLoop.gameState.focus.setPosition((short) 560, (short) 150);
        waitFor(() -> on(PlayScreen.class) && GameLoop.gameState.levelId == 3);
    }

    @Test
    public void stepPanMovesYTowardItsTargetAndTheResultBonusReadsTheLevelsOwnSlot() throws Exception {
        start();
        // Level 4 is started directly through the loading screen, skipping the menus.
        inLoop(() -> LoadingScreen.startNewGame(4));
        waitFor(() -> on(PlayScreen.class) && GameLoop.gameState.levelId == 4);
        // TransitionPage.mode is static, so it is saved, set to 0 for the pan and restored once
        // play resumes.
        byte mode = TransitionPage.mode;
        TransitionPage.mode = 0;
        // One-element arrays let the lambdas pass the page and its starting y back out.
        TransitionPage[] pan = new TransitionPage[1];
        int[] y0 = new int[1];
        inLoop(() -> {
            app.render.Point at = CameraManager.getInstance().cameraPos;
            // The pan targets a point 600 right of and 160 below the current camera position.
            pan[0] = new TransitionPage(at.x + 600, at.y + 160, 5);
            ScreenManager.getInstance().setScreen(pan[0]);
            y0[0] = pan[0].cameraY;
        });
        // Part-way through, once remaining drops below 70, y must have moved from its start toward
        // targetY without passing it.
        waitFor(() -> pan[0].remaining < 70);
        inLoop(() -> assertTrue(pan[0].cameraY >= y0[0] && pan[0].cameraY <= pan[0].targetY));
        waitFor(() -> on(PlayScreen.class));
        TransitionPage.mode = mode;
        // level 4 keeps its score two slots lower, in slot 2: a level played before earns no bonus
        inLoop(() -> {
            Progress.raiseValue(2, 50);
            int score = GameLoop.gameState.focus.score;
            // With slot 2 already raised, opening the result board must leave the score as it was.
            ScreenManager.getInstance().setScreen(new LevelResultScreen());
            assertEquals(score, GameLoop.gameState.focus.score);
        });
    }

    @Test
    public void deathOffersReviveAndRefusalLeadsToLevelSelect() throws Exception {
        newGame();
        // Adding flag 8192 to the hero brings up the revive popup, and the tap at (200, 120)
        // refuses it.
        GameLoop.gameState.focus.getFlagSet().addFlags(8192);
        waitFor(() -> GameScreen.inBattle);
        tap(200, 120);
        waitFor(() -> on(LevelSelectScreen.class));
    }
}
