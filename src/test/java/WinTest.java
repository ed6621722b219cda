/*
 * With levels 1 to 6 stored, level 6 is loaded and its track is laid block by block to the goal;
 * the win screen must follow with a new record.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WinTest extends Phone {

	@Test
	public void finishingTheLastLevelShowsTheWinScreen() {
		startAtMenu();
		for (int level = 0; level < 6; level++)
			storeLevel(level, 5, 0);
		restartMenu();
		choose("load level");
		choose("level 6");
		waitForGame(6);
		build(0, 0, 0, 3, 1, 1, 1, 1, 1, 4, 0, 0, 0, 0, 0, 0);
		waitFor("win screen", () -> engine().levelWon && engine().resultImage != null);
		assertTrue(engine().newRecord);
	}
}
