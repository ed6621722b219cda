/*
 * Stores two levels and a high score of 100, then lets a new game crash: a life is lost, and the
 * built block and the train are set back as the level began. Level 2, stored with one life and 500
 * points, ends on its crash with a record screen that saves 500.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CrashTest extends Phone {

	@Test
	public void aCrashCostsALifeAndTheLastOneEndsTheGame() {
		startAtMenu();
		storeLevel(0, 5, 0);
		storeLevel(1, 1, 500);
		midlet.dataStore.saveHighScore(100);
		restartMenu();
		choose("new game");
		waitForGame(1);
		TilePoint built = new TilePoint(cursorCell());
		lay(0);
		assertTrue(((TrackBuilder) part("rail")).hasCell(built));
		TilePoint start = ((LevelRenderer) part("landMap")).getStart();
		TilePoint lead = new TilePoint(start.x + 2, start.y);
		waitFor("crash", () -> state().lives == 4);
		waitFor("level as it began", () -> !((TrackBuilder) part("rail")).hasCell(built)
				&& ((Chain) part("train")).getSegmentPosition(1).equals(lead));

		press(22);
		choose("load level");
		choose("level 2");
		waitForGame(2);
		assertEquals(1, state().lives);
		waitFor("record screen", () -> engine().levelEnded && engine().newRecord);
		assertEquals(500, midlet.dataStore.loadHighScore());
	}
}
