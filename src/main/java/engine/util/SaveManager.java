/*
 * Serializes game state into three named record stores through RecordStorage and reads the
 * purchase store back. saveGame, saveLevel and saveFee each pass a store name to write, which
 * picks the writer by that name, fills an in-memory DataOutputStream and stores the bytes with
 * RecordStorage.writeRecord. loadFee reads the purchase record and lets PaymentScreen.readState
 * parse it, while hasLevelSave only checks that a level record exists. I/O failures are printed
 * and swallowed, so callers never see an exception.
 */
package engine.util;

import app.render.RecordStorage;
import engine.GameLoop;
import engine.game.screen.PaymentScreen;
import engine.progress.Progress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The record stores: "DB_ZERO_GAME" the player (BattleController.writeState), "DB_ZERO_LEVEL"
 * the level progress (Progress.save), "DB_ZERO_FEE" the purchases (PaymentScreen.writeState).
 */
public final class SaveManager {
    private static final String GAME = "DB_ZERO_GAME", LEVEL = "DB_ZERO_LEVEL", FEE = "DB_ZERO_FEE";

    /** Without a loaded level there is no player, and nothing is saved. */
    public static void saveGame() {
        // The focus check is needed because write(GAME) dereferences gameState.focus, and without
        // it a save before any level would throw NullPointerException.
        if (GameLoop.gameState != null && GameLoop.gameState.focus != null) {
            write(GAME);
        }
    }

    public static void saveLevel() {
        write(LEVEL);
    }

    public static void saveFee() {
        write(FEE);
    }

    public static void loadFee() {
        byte[] data = RecordStorage.readRecord(FEE);
        // A missing purchase record leaves PaymentScreen's state as it was.
        if (data != null) {
            try {
                PaymentScreen.readState(new DataInputStream(new ByteArrayInputStream(data)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean hasLevelSave() {
        return RecordStorage.readRecord(LEVEL) != null;
    }

    private static void write(String store) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Any store name other than GAME or LEVEL falls through to the purchase writer.
            if (store.equals(GAME)) {
                GameLoop.gameState.focus.writeState(out);
            } else if (store.equals(LEVEL)) {
                Progress.save(out);
            } else {
                PaymentScreen.writeState(out);
            }
            // Closing flushes the DataOutputStream, so bytes.toByteArray holds everything the
            // writer produced.
            out.close();
            RecordStorage.writeRecord(bytes.toByteArray(), store);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
