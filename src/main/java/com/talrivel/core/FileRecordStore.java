/*
 * A record store kept as a list of byte arrays and rewritten in full after each change. The
 * constructor reads the file, or writes an empty one if none exists. Every public method checks
 * the open flag, and record turns 1-based ids into list slots.
 */
package com.talrivel.core;

import app.api.InvalidRecordIDException;
import app.api.RecordException;
import app.api.RecordStore;
import app.api.RecordStoreNotOpenException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A record store held in memory and written through to its file (an int count, then each record
 * as an int length and its bytes). Record ids start at 1; setRecord replaces record 1.
 */
final class FileRecordStore extends RecordStore {
    private final File file;
    private final ArrayList records = new ArrayList();
    private boolean open = true;

    FileRecordStore(File file) throws RecordException {
        this.file = file;
        if (!file.exists()) {
            // A new store is written at once with a count of 0, so a later open finds the file.
            save();
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            for (int n = in.readInt(); n > 0; n--) {
                byte[] r = new byte[in.readInt()];
                in.readFully(r);
                records.add(r);
            }
        } catch (IOException e) {
            // A short or unreadable file, such as one that ends mid-record, surfaces as
            // RecordException.
            throw new RecordException(e.toString());
        }
    }

    private void save() throws RecordException {
        // If writing the side file fails, the exception comes before the rename and the earlier
        // file stays in place.
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            out.writeInt(records.size());
            for (int i = 0; i < records.size(); i++) {
                byte[] r = (byte[]) records.get(i);
                out.writeInt(r.length);
                out.write(r);
            }
        } catch (IOException e) {
            throw new RecordException(e.toString());
        }
        if (!tmp.renameTo(file)) throw new RecordException("cannot write " + file);
    }

    private byte[] record(int id) throws RecordStoreNotOpenException, InvalidRecordIDException {
        if (!open) throw new RecordStoreNotOpenException();
        // With 3 records, id 3 maps to slot 2, and ids 0 and 4 fail.
        if (id < 1 || id > records.size()) throw new InvalidRecordIDException();
        return (byte[]) records.get(id - 1);
    }

    @Override
    public void closeRecordStore() throws RecordStoreNotOpenException {
        if (!open) throw new RecordStoreNotOpenException();
        // Closing writes nothing, because each change was already saved.
        open = false;
    }

    @Override
    public void setRecord(byte[] data, int length) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordException {
        // Checks that the store is open and that record 1 exists; an empty store throws
        // InvalidRecordIDException.
        record(1);
        byte[] r = new byte[length];
        // Only the first length bytes of data are kept.
        System.arraycopy(data, 0, r, 0, length);
        records.set(0, r);
        save();
    }

    @Override
    public byte[] getRecord(int id) throws RecordStoreNotOpenException, InvalidRecordIDException {
        // The copy keeps callers from changing the stored bytes.
        return record(id).clone();
    }

    @Override
    public int getNumRecords() throws RecordStoreNotOpenException {
        if (!open) throw new RecordStoreNotOpenException();
        return records.size();
    }

    @Override
    public int addRecord() throws RecordStoreNotOpenException, RecordException {
        if (!open) throw new RecordStoreNotOpenException();
        records.add(new byte[0]);
        save();
        // The new empty record's id is the new size, so a store of 2 records returns 3.
        return records.size();
    }
}
