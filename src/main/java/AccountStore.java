import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The portal account saved by the login's RecordSaveThread: records 2, 3 and 4 of
 * Portal.ACCOUNT_STORE hold the username, password and app id, each written as UTF.
 */
final class AccountStore {

    /**
     * {username, password, app id}, or null while no account is saved.
     */
    static String[] getAccount() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(Portal.ACCOUNT_STORE, false);
            String[] account = new String[3];
            for (int i = 0; i < 3; i++) {
                account[i] = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 2))).readUTF();
            }
            return account;
        } catch (Exception e) {
            // No store yet, or fewer than four records: nothing is saved.
            return null;
        } finally {
            Portal.closeStore(store);
        }
    }

    static void writeString(RecordStore store, int id, String value) throws IOException, RecordStoreException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(value);
        writeBytes(store, id, bytes.toByteArray());
    }

    /**
     * Replaces record id, or adds it when the store has no such record yet; a new store numbers its
     * records from 1, so writing ids in order puts each value at its own id.
     */
    static void writeBytes(RecordStore store, int id, byte[] data) throws RecordStoreException {
        try {
            store.setRecord(id, data, 0, data.length);
        } catch (InvalidRecordIDException e) {
            store.addRecord(data, 0, data.length);
        }
    }
}
