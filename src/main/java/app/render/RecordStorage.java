package app.render;

import app.api.RecordException;
import app.api.RecordStore;
import app.api.RecordStoreFullException;
import app.api.RecordStoreNotFoundException;

/**
 * Convenience wrapper around persistent record storage.
 */
public final class RecordStorage {
    /**
     * Persist a byte array to the specified record store.
     */
    public static void writeRecord(byte[] payload, String label) {
        try {
            // The true flag creates the store when it does not exist yet.
            RecordStore store = RecordStore.openRecordStore(label, true);
            if (store != null) {
                try {
                    // add records while the store reports none
                    for (int count = store.getNumRecords(); count <= 0; count++) {
                        store.addRecord();
                    }
                    // The whole payload length is passed, so an empty array writes an empty record.
                    store.setRecord(payload, payload.length);
                } finally {
                    store.closeRecordStore();
                }
                return;
            }
        } catch (RecordStoreFullException full) {
            full.printStackTrace();
        } catch (RecordStoreNotFoundException notFound) {
            notFound.printStackTrace();
        } catch (RecordException recordError) {
            recordError.printStackTrace();
        }
    }

    /**
     * Attempt to read the first record from a store.
     */
    public static byte[] readRecord(String label) {
        try {
            // The false flag means a missing store is not created here.
            RecordStore store = RecordStore.openRecordStore(label, false);
            try {
                if (store != null && store.getNumRecords() > 0) {
                    // Records are addressed from 1, so this reads the first record.
                    return store.getRecord(1);
                }
            } finally {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
        } catch (RecordStoreFullException full) {
            full.printStackTrace();
        } catch (RecordStoreNotFoundException notFound) {
            // A missing store yields null without a stack trace; other failures print one and
            // also end with null.
            return null;
        } catch (RecordException recordError) {
            recordError.printStackTrace();
        }
        return null;
    }
}
