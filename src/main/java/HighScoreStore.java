/*
 * Keeps one best score and name per level in a record store named "liondance", with one record per
 * level whose ID is the level number. The constructor loads every record, creating the store with
 * default entries when it is absent. setLevelScore must come before isNewHighScore and saveName,
 * which compare and write the entry for that level. The store is closed after each load or save
 * and reopened for the next.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScoreStore {

    /**
     * The last score and level (1 to levelCount) passed to setLevelScore.
     */
    public int score = 0;
    public int level = 0;
    public int[] scores;
    public String[] names;

    private RecordStore recordStore = null;
    private final int levelCount = 4;

    public HighScoreStore() {
        scores = new int[levelCount];
        names = new String[levelCount];
        load();
    }

    private void load() {
        try {
            // Opening without create fails with a RecordStoreException when the store is absent,
            // which leads to the seeding branch.
            recordStore = RecordStore.openRecordStore("liondance", false);
            readRecords();
        } catch (RecordStoreException ex) {
            //Create high Score Records
            try {
                closeStore();
                recordStore = RecordStore.openRecordStore("liondance", true);
                for (int i = 0; i < levelCount; i++) {
                    names[i] = "";
                    // The default is 999 per level; since a lower score counts as better, any
                    // score under 999 beats it.
                    scores[i] = 999;
                }
                writeDefaultRecords();
                return;
            } catch (Exception ex1) {
                System.out.println("Error initial dataset");
            }

        } catch (Exception e) {
            System.out.println("Error loading dataset");
        } finally {
            // finally runs even after the return in the seeding branch, so the store is closed on
            // that path too.
            closeStore();
        }
    }

    private void readRecords() throws Exception {
        // Each record must fit in 36 bytes: a name of at most 10 characters (NameEntryForm) takes
        // up to 3 bytes each in writeUTF's encoding, plus its 2-byte length and the 4-byte int.
        byte[] buf = new byte[36];
        ByteArrayInputStream bin = new ByteArrayInputStream(buf);
        DataInputStream din = new DataInputStream(bin);
        for (int i = 0; i < levelCount; i++) {
            // Record IDs start at 1, so level index i is record i + 1; each read refills the same
            // buffer.
            recordStore.getRecord(i + 1, buf, 0);
            names[i] = din.readUTF();
            scores[i] = din.readInt();
            // Rewinds the stream to the start of the buffer, its default mark, for the next
            // record.
            din.reset();
        }
        din.close();
    }

    private void writeDefaultRecords() throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);

        byte[] buf = null;
        dout.writeUTF("");
        dout.writeInt(999);
        buf = bout.toByteArray();
        // The same name-and-score bytes are added once per level; in a new store these get IDs 1
        // to levelCount.
        for (int i = 0; i < levelCount; i++) {
            recordStore.addRecord(buf, 0, buf.length);
        }
        dout.close();
    }

    // level - from 1 to levelCount
    public void setLevelScore(int level, int score) {
        this.level = level;
        this.score = score;
    }

    public boolean isNewHighScore() {
        // Only a strictly lower score wins, so a tie is not a new best. level must be 1 to
        // levelCount; the initial 0 would index -1.
        if (scores[level - 1] > score) {
            return true;
        }
        return false;
    }

    public void saveName(String nm) {
        scores[level - 1] = score;
        names[level - 1] = nm;
        saveRecord(level);
    }

    private void saveRecord(int level) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        byte[] buf;
        try {
            recordStore = RecordStore.openRecordStore("liondance", false);
            int i = level - 1;
            dout.writeUTF(names[i]);
            dout.writeInt(scores[i]);
            buf = bout.toByteArray();
            // Overwrites the level's existing record rather than adding one.
            recordStore.setRecord(i + 1, buf, 0, buf.length);
            bout.reset();
            dout.close();
        } catch (Exception e) {
            System.out.println("Error updating record" + level);
        } finally {
            closeStore();
        }
    }

    private void closeStore() {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
            recordStore = null;
        } catch (RecordStoreException ex) {
        }
    }
}
