/*
 * Maps store names to files under the app's files directory and opens them as FileRecordStore. The
 * static name holds the last store opened and is shared by all instances.
 */
package com.talrivel.core;

import android.app.Activity;
import android.content.Context;

import app.api.RecordException;
import app.api.RecordStore;
import app.api.RecordStoreNotFoundException;

import java.io.File;
import java.util.ArrayList;

/** Opens record stores kept as files "rms_NAME" in the app's private files directory. */
public final class RecordDriver {
    private static String name;
    private final Context context;

    public RecordDriver(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static String getName() {
        return name;
    }

    /** A missing store is created when create is set, else RecordStoreNotFoundException. */
    public RecordStore openRecordStore(String storeName, boolean create) throws RecordException {
        File file = new File(context.getFilesDir(), "rms_" + storeName);
        if (!file.exists() && !create) {
            throw new RecordStoreNotFoundException(storeName);
        }
        // Set after the existence check but before the file is read, so it changes even if opening
        // then fails.
        name = storeName;
        return new FileRecordStore(file);
    }

    public String[] listRecordStores() {
        ArrayList names = new ArrayList();
        String[] files = context.getFilesDir().list();
        for (int i = 0; files != null && i < files.length; i++) {
            // Strips the four-character prefix, so "rms_save" is listed as "save".
            if (files[i].startsWith("rms_")) names.add(files[i].substring(4));
        }
        // Returns null, not an empty array, when no store exists.
        return names.isEmpty() ? null : (String[]) names.toArray(new String[names.size()]);
    }
}
