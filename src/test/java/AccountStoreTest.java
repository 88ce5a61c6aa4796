/*
 * Checks the account record layout end to end, using the real RecordSaveThread in a fresh emulator
 * with empty memory stores. The helper runs each save to completion by joining the thread. The
 * tests then look at getFailure and at what AccountStore.getAccount reads back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The account that the login's RecordSaveThread writes and AccountStore reads back. */
public class AccountStoreTest {

    /**
     * join waits for the save thread, so getFailure and the store contents are final when the
     * caller reads them.
     */
    private static RecordSaveThread save(String url, String user, String password, String appId) throws Exception {
        RecordSaveThread save = new RecordSaveThread(Portal.ACCOUNT_STORE, url, user, password, appId, "", "",
                new byte[] { 1, 2 });
        save.start();
        save.join();
        return save;
    }

    @Test
    public void savesReadsAndOverwritesTheAccountAtItsRecordIds() throws Exception {
        Suite.start();
        // A new emulator starts with empty stores, so no account is readable yet.
        assertNull(AccountStore.getAccount());

        assertNull(save("http://localhost/c", "alice", "pw1", "APP").getFailure());
        assertArrayEquals(new String[] { "alice", "pw1", "APP" }, AccountStore.getAccount());

        assertNull(save("http://localhost/c", "bob", "pw2", "APP").getFailure());
        assertArrayEquals(new String[] { "bob", "pw2", "APP" }, AccountStore.getAccount());
        RecordStore store = RecordStore.openRecordStore(Portal.ACCOUNT_STORE, false);
        // The second save replaces records in place: the count stays at seven, and record 7 holds
        // the byte array passed to the save.
        assertEquals(7, store.getNumRecords());
        assertArrayEquals(new byte[] { 1, 2 }, store.getRecord(7));
        Portal.closeStore(store);
    }

    @Test
    public void anAppIdOfZeroSkipsTheSaveAndAFailureIsKept() throws Exception {
        Suite.start();
        // App id "0" reports no failure yet leaves nothing that getAccount can read.
        assertNull(save("http://localhost/c", "alice", "pw", "0").getFailure());
        assertNull(AccountStore.getAccount());

        // a missing community url cannot be written: the save fails and nothing is readable
        assertNotNull(save(null, "alice", "pw", "APP").getFailure());
        assertNull(AccountStore.getAccount());
    }
}
