/*
 * This class wraps MIDP record stores. saveRecord opens the store (creating it if needed), pads it
 * with one-byte records until the count reaches id, and overwrites record id. It always closes the
 * store and returns false if any step fails, including the close. openInputStream reads a record
 * into a byte array and wraps it in a DataInputStream. It returns null when the record is missing
 * or cannot be read.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Save/load rms data easily.
 */
public final class RecordStoreHelper {
    public static boolean saveRecord(String storeName, int id, byte[] data) {
        boolean succ = true;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            byte[] tempBuf = new byte[] { 0 };
            // RMS assigns record IDs sequentially from 1, so on an empty store saving id 3 first
            // adds records 1, 2 and 3 and then overwrites record 3.
            while(store.getNumRecords() < id) {
                store.addRecord(tempBuf, 0, tempBuf.length);
            }

            store.setRecord(id, data, 0, data.length);
        } catch (Exception ex) {
            succ = false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
                succ = false;
            }
        }

        return succ;
    }

    private static byte[] readRecordBytes(String storeName, int id) {
        byte[] buf = null;
        byte[] record;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // The buffer stays null if getRecordSize throws, so every failure path ends in a null
            // return.
            buf = new byte[store.getRecordSize(id)];
            record = store.getRecord(id);
            System.arraycopy(record, 0, buf, 0, buf.length);
        } catch (InvalidRecordIDException e) {
        } catch (Exception ex) {

        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) { }
        }
        return buf;
    }

    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception ex) {
        }
    }

    public static DataInputStream openInputStream(String storeName, int id) {
        DataInputStream in = null;
        byte[] buf;
        if ((buf = readRecordBytes(storeName, id)) != null) {
            in = new DataInputStream(new ByteArrayInputStream(buf));
        }
        return in;
    }
}
