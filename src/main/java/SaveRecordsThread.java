/*
 * Writes every stopwatch row of the canvas to the record store on a background thread. It deletes
 * the old store, recreates it and adds one record per row in row order, so the record IDs follow
 * row positions as loadRecords expects.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

class SaveRecordsThread extends Thread {

    private final WatchViewCanvas owner;

    SaveRecordsThread(WatchViewCanvas owner) {
        this.owner = owner;
    }

    public void run() {
        RecordStore rs = null;
        System.out.println("Saving data.");
        try {

            //now remove the previous record store to overwrite it with a new one.
            RecordStore.deleteRecordStore("jkstopdb");
        } catch (Exception ex) {
            System.out.println("exception reason: no previous data found, trivial.");
        }

        try {
            rs = RecordStore.openRecordStore("jkstopdb", true);
            int count = owner.rows.size();
            for (int i = 0; i < count; ++i) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                Stopwatch stopwatch = (Stopwatch) owner.rows.elementAt(i);

                // Each record is 28 bytes: startTime, accumulated and resumedAt as longs, then
                // state as an int, which is the order loadRecords reads them in.
                dos.writeLong(stopwatch.startTime);
                dos.writeLong(stopwatch.accumulated);
                dos.writeLong(stopwatch.resumedAt);
                dos.writeInt(stopwatch.state);

                byte[] rec = baos.toByteArray();
                rs.addRecord(rec, 0, rec.length);
                dos.close();
                baos.close();
            }
        } catch (Exception ex) {
            System.out.println("RMS Saving Err" + ex.toString());
        } finally {
            // If opening the store failed, rs is still null, so the close throws and this catch
            // logs it.
            try {
                rs.closeRecordStore();
            } catch (Exception exception) {
                System.out.println("RMS closeRecordStore Err");
            }
        }
    }
}
