import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The player's progress and the current stage's tuning. The game is kept in the record store
 * "save", the endless stage's score in "endless"; both are read back when the MIDlet starts.
 */
public final class GameData {
    /** Stages cleared in order, 0..8; stage progress is the newest one open. */
    public byte progress;
    public boolean[] cleared = new boolean[9];
    public byte[] savedLoadout = {-1, -1, -1, -1, -1, -1};
    /** The badge, game/rank0 .. game/rank5: a rank every 1000 score. */
    public int rank;
    public int score;
    public int endlessScore;
    public boolean helpOff;
    public int enemyHpBase;
    public int enemyHpStep;
    public int bountyLevel;
    public int startGold;
    public boolean finished;
    public boolean resumed;
    public boolean endingSeen;
    public boolean endingNew;

    /** The types opened one by one as stages are cleared; the first two are open from the start. */
    private static final byte[] UNLOCK_ORDER = {0, 2, 1, 3, 10, 4, 6, 5, 8, 7, 9, 11};

    public GameData() {
        resetStage();
        try {
            DataInputStream in = read("save");
            if (in != null) {
                progress = in.readByte();
                for (int i = 0; i < cleared.length; i++) {
                    cleared[i] = in.readBoolean();
                }
                in.readFully(savedLoadout);
                rank = in.readInt();
                score = in.readInt();
                helpOff = in.readBoolean();
                finished = in.readBoolean();
                resumed = in.readBoolean();
                endingSeen = in.readBoolean();
            }
            in = read("endless");
            if (in != null) {
                endlessScore = in.readInt();
            }
        } catch (IOException e) {
            Config.log.write(new StringBuffer("save unreadable: ").append(e).toString());
        }
    }

    /** Usable picker slots: 2 on the first stage, one more a stage cleared, at most 6. */
    public int slotCount() {
        return Math.min(6, 2 + progress);
    }

    public boolean[] unlocked() {
        boolean[] open = new boolean[12];
        for (int i = 0; i < Math.min(12, 2 + progress * 10 / 7); i++) {
            open[UNLOCK_ORDER[i]] = true;
        }
        return open;
    }

    /** Clearing the newest open stage opens the next. */
    public void nextStage() {
        if (GameCanvas2.stage >= progress && progress < 8) {
            progress = (byte) (GameCanvas2.stage + 1);
        }
    }

    public void completeGame() {
        progress = 8;
        finished = true;
    }

    /** The story stages' tuning, which the endless stage overwrites. */
    public void resetStage() {
        enemyHpBase = 30;
        enemyHpStep = 12;
        bountyLevel = 4;
        startGold = 200;
    }

    public boolean allCleared() {
        for (int i = 0; i < 8; i++) {
            if (!cleared[i]) {
                return false;
            }
        }
        return true;
    }

    /** Also settles the rank that the score has reached. */
    public void save() {
        rank = Math.min(5, score / 1000);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(progress);
            for (int i = 0; i < cleared.length; i++) {
                out.writeBoolean(cleared[i]);
            }
            out.write(savedLoadout);
            out.writeInt(rank);
            out.writeInt(score);
            out.writeBoolean(helpOff);
            out.writeBoolean(finished);
            out.writeBoolean(resumed);
            out.writeBoolean(endingSeen);
            write("save", bytes.toByteArray());
        } catch (IOException e) {
            Config.log.write(new StringBuffer("not saved: ").append(e).toString());
        }
    }

    public void saveEndless() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(endlessScore);
            write("endless", bytes.toByteArray());
        } catch (IOException e) {
            Config.log.write(new StringBuffer("not saved: ").append(e).toString());
        }
    }

    /** The store's first record, or null when there is none. */
    private static DataInputStream read(String name) throws IOException {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    private static void write(String name, byte[] data) throws IOException {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }
}
