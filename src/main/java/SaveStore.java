/*
 * Persists a high score and per-level game states in two MIDP record stores. Each public method
 * opens its store, does one read or write, and closes it again, so no store stays open between
 * calls. The high score is one int in record 1, and the state for level n is in record n+1,
 * written by GameState.save and read back by GameState.restore. Errors are printed or swallowed,
 * so callers see -1, false or 0 instead of an exception.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveStore {
	// highscore storage
	protected int highScore;
	private RecordStore scoreStore = null;

	// level state storage
	protected RecordStore levelStore = null;

	private void openScoreStore() {
		try {
			if (this.scoreStore == null)
				this.scoreStore = RecordStore.openRecordStore(
						"TrainHighScore", true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	private void closeScoreStore() {
		try {
			if (this.scoreStore != null) {
				this.scoreStore.closeRecordStore();
				this.scoreStore = null;
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	private void openLevelStore() {
		try {
			if (this.levelStore == null)
				this.levelStore = RecordStore.openRecordStore(
						"TrainLevelState", true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	private void closeLevelStore() {
		try {
			if (this.levelStore != null) {
				this.levelStore.closeRecordStore();
				this.levelStore = null;
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public void saveHighScore(int score) {
		openScoreStore();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(score);
			dos.flush();

			byte[] b = baos.toByteArray();

			// The first save adds record 1, and later saves overwrite it.
			if (scoreStore.getNumRecords() == 0) {
				scoreStore.addRecord(b, 0, b.length);
			} else {
				scoreStore.setRecord(1, b, 0, b.length);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		closeScoreStore();
	}

	public int loadHighScore() {
		openScoreStore();

		try {

			// Stays -1 when record 1 does not exist, because getRecord then throws and the outer
			// catch takes it.
			highScore = -1;
			try {
				byte[] b = scoreStore.getRecord(1);
				if (b != null) {
					ByteArrayInputStream bais = new ByteArrayInputStream(b);
					DataInputStream dis = new DataInputStream(bais);

					highScore = dis.readInt();
					dis.close();
				}
			} catch (IOException ioex) {
				;
			}
		} catch (Exception ex) {
		}
		closeScoreStore();
		return highScore;
	}

	public boolean loadLevelState(GameState state) {
		if (state == null)
			return false;

		openLevelStore();

		boolean result = true;

		try {
			// record ids start at 1, level states are saved at level + 1
			byte[] b = levelStore.getRecord(state.level + 1);
			if (b != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bais);

				state.restore(dis);
			}
		} catch (Exception ex) {
			// A missing record or a failing restore both report false.
			result = false;
			ex.printStackTrace();
		}
		closeLevelStore();
		return result;
	}

	public void saveLevelState(GameState state) {
		if (state == null)
			return;

		openLevelStore();

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			state.save(dos);
			byte[] b = baos.toByteArray();
			// addRecord takes the next free ID, so a new state lands at ID level+1 only if the
			// lower levels already have records; e.g. with 2 records, saving level 2 adds ID 3.
			if (levelStore.getNumRecords() < (state.level + 1))
				levelStore.addRecord(b, 0, b.length);
			else
				levelStore.setRecord(state.level + 1, b, 0, b.length);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		closeLevelStore();
	}

	public int getLevelCount() {
		int count = 0;
		openLevelStore();
		try {
			if (levelStore != null) {
				// Counts records, which equals the number of saved levels when levels are saved in
				// order.
				count = levelStore.getNumRecords();
			}
		} catch (Exception e) {
		}
		closeLevelStore();
		return count;
	}

}
