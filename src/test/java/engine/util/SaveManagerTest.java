/*
 * Round-trips SaveManager's three stores through RecordStorage on a Robolectric activity. The game
 * record holds the focus player's state, the level record holds Progress, and the fee record holds
 * PaymentScreen's bonus gold.
 */
package engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.api.RecordStore;
import app.render.RecordStorage;
import engine.GameLoop;
import engine.battle.BattleController;
import engine.game.screen.PaymentScreen;
import engine.map.LevelScene;
import engine.progress.Progress;
import engine.save.PlayerState;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveManagerTest {
    /**
     * Builds a player whose stat array and deck are set, as saving and readState use them.
     */
    private static BattleController player() {
        BattleController p = new BattleController();
        p.statValues = new int[20];
        p.deck = new PlayerState(new Hashtable(), (short) 0, (short) 0, (short) 0);
        return p;
    }

    @Test
    public void threeStoresRoundTrip() throws Exception {
        RecordStore.init(Robolectric.buildActivity(Activity.class).get());
        // With no game state, saveGame leaves hasLevelSave false.
        GameLoop.gameState = null;
        SaveManager.saveGame();
        assertFalse(SaveManager.hasLevelSave());

        GameLoop.gameState = new LevelScene(1);
        GameLoop.gameState.focus = player();
        GameLoop.gameState.focus.score = 1234;
        GameLoop.gameState.focus.statValues[5] = 77;
        SaveManager.saveGame();
        BattleController loaded = player();
        // The raw game record is read into a fresh player, so score and stat 5 must come from
        // storage.
        loaded.readState(new DataInputStream(new ByteArrayInputStream(RecordStorage.readRecord("DB_ZERO_GAME"))));
        assertEquals(1234, loaded.score);
        assertEquals(77, loaded.statValues[5]);

        Progress.unlocked = true;
        SaveManager.saveLevel();
        // Each value is reset before loading, so the assertion can only pass through the stored
        // record.
        Progress.unlocked = false;
        Progress.load(new DataInputStream(new ByteArrayInputStream(RecordStorage.readRecord("DB_ZERO_LEVEL"))));
        assertTrue(Progress.unlocked);
        assertTrue(SaveManager.hasLevelSave());

        PaymentScreen.bonusGold = 55;
        SaveManager.saveFee();
        PaymentScreen.bonusGold = 0;
        SaveManager.loadFee();
        assertEquals(55, PaymentScreen.bonusGold);
    }
}
