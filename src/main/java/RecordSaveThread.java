/*
 * Background thread that writes six strings into records 1 to 6 and a byte array into record 7 of
 * a named record store, through AccountStore's helpers. Any exception is kept rather than thrown,
 * so getFailure is meaningful only once run has ended.
 */
import javax.microedition.rms.RecordStore;

final class RecordSaveThread extends Thread {
    private String url;
    String slotTwo;
    String slotThree;
    String slotFour;
    String slotFive;
    String slotSix;
    private String recordName;
    byte[] recordData;
    private Exception failure;

    public RecordSaveThread(String recordName, String url, String slotTwo, String slotThree,
            String slotFour, String slotFive, String slotSix, byte[] recordData) {
        this.recordName = recordName;
        this.url = url;
        this.slotTwo = slotTwo;
        this.slotThree = slotThree;
        this.slotFour = slotFour;
        this.slotFive = slotFive;
        this.slotSix = slotSix;
        this.recordData = recordData;
    }

    public final void run() {
        // A slotFour of "0" skips the save entirely, leaving failure null.
        if ("0".equals(this.slotFour)) {
            return;
        }
        RecordStore localRecordStore = null;
        try {
        	// The true argument creates the store when it does not exist yet.
        	localRecordStore = RecordStore.openRecordStore(this.recordName,true);
            Thread.yield();

            AccountStore.writeString(localRecordStore, 1, this.url);
            AccountStore.writeString(localRecordStore, 2, this.slotTwo);
            AccountStore.writeString(localRecordStore, 3, this.slotThree);
            AccountStore.writeString(localRecordStore, 4, this.slotFour);
            AccountStore.writeString(localRecordStore, 5, this.slotFive);
            AccountStore.writeString(localRecordStore, 6, this.slotSix);
            Thread.yield();
            AccountStore.writeBytes(localRecordStore, 7, this.recordData);
            // Drops the reference to the byte array once it is written.
            this.recordData = null;
            return;
        } catch (Exception e) {
            this.failure = e;
            return;
        } finally {
          // Runs on every path, including a failed open, when the store passed is still null.
          Portal.closeStore(localRecordStore);
        }
    }

    public final Exception getFailure() {
        return this.failure;
    }
}
