/*
 * Tests of laying and removing track on level 1, all run on one MIDlet that is started once for
 * the class. The cell helper places each expected cell relative to the level's start: the cursor
 * opens on cell(4, 0), the train covers the three cells from the start, and three horizontal
 * blocks bring the cursor to the goal at cell(7, 0).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of building on the first level; each test starts a new game from the menu. */
public class BuildRulesTest extends Phone {

	TrackBuilder rail;
	ScoreBar bar;
	TilePoint start;

	@BeforeClass
	public static void startPhone() {
		startAtMenu();
	}

	@Before
	public void newGame() {
		// A game left running by an earlier test is first quit with key code 22, so that the menu
		// offers new game.
		if (engine() != null)
			press(22);
		choose("new game");
		waitForGame(1);
		rail = (TrackBuilder) part("rail");
		bar = (ScoreBar) part("status");
		start = ((LevelRenderer) part("landMap")).getStart();
	}

	TilePoint cell(int right, int down) {
		return new TilePoint(start.x + right, start.y + down);
	}

	@Test
	public void fireBuildsOnlyALinkedBlockAndRemovesABuiltOne() {
		lay(1); // vertical: no link to the horizontal track end
		assertFalse(rail.hasCell(cell(4, 0)));
		action(Canvas.DOWN);
		int bonus = bar.bonus;
		action(Canvas.FIRE);
		assertTrue(rail.hasCell(cell(4, 0)));
		// Laying a block costs 5 of the bonus.
		assertEquals(bonus - 5, bar.bonus);
		action(Canvas.FIRE);
		assertFalse(rail.hasCell(cell(4, 0)));
	}

	@Test
	public void theTrainTheStartAndTheGoalAreNeverRemoved() {
		step(Canvas.LEFT); // the lead's next cell
		action(Canvas.FIRE);
		for (int i = 0; i < 3; i++)
			step(Canvas.LEFT); // the start, under the tail
		action(Canvas.FIRE);
		assertTrue(rail.hasCell(cell(3, 0)) && rail.hasCell(start));
		for (int i = 0; i < 4; i++)
			step(Canvas.RIGHT);
		build(0, 0, 0);
		TilePoint goal = ((LevelRenderer) part("landMap")).getGoal();
		assertEquals(goal, cursorCell());
		action(Canvas.FIRE);
		assertTrue(rail.hasCell(goal));
	}

	@Test
	public void theBlockTypeChangesOnlyOnAFreeCellAndWrapsBothWays() {
		Object cursor = part("cursor");
		action(Canvas.DOWN);
		// The boxed Byte matches the field's type. DOWN wraps from 0 to 5 and UP goes back to 0,
		// while on the built cell(3, 0) UP is ignored.
		assertEquals((byte) 5, field(cursor, "rotation"));
		action(Canvas.UP);
		assertEquals((byte) 0, field(cursor, "rotation"));
		step(Canvas.LEFT);
		action(Canvas.UP);
		assertEquals((byte) 0, field(cursor, "rotation"));
	}

	@Test
	public void rightStopsAtABlockThatDoesNotLinkToTheCursorCell() {
		// RIGHT follows the track end, so the blocks land on (4,0), (4,1) and (5,1), and the
		// vertical one on (5,0). Once (4,0) is relaid horizontal, RIGHT cannot enter (5,0).
		build(3, 4, 2); // down, right, up
		lay(1); // a vertical block right of the first one
		for (int i = 0; i < 3; i++)
			step(Canvas.LEFT);
		action(Canvas.FIRE); // removes the first block
		lay(0);
		step(Canvas.RIGHT);
		assertEquals(cell(4, 0), cursorCell());
	}

	@Test
	public void theTrackIsFollowedBothWaysThroughCurves() {
		build(0, 3, 4, 0); // right, down, right
		TilePoint[] track = {cell(3, 0), cell(4, 0), cell(5, 0), cell(5, 1), cell(6, 1)};
		for (int i = 1; i < track.length; i++) {
			assertEquals(track[i], rail.nextCell(track[i - 1], true));
			assertEquals(track[i - 1], rail.nextCell(track[i], false));
		}
	}

	@Test
	public void theBonusDropsWithTimeButNotWhileFastForwarding() {
		// A bonus below 10000 shows that it has begun to drop; frameDelay 16 then marks fast
		// forward.
		waitFor("time to lower the bonus", () -> bar.bonus < 10000);
		build(0, 0, 0);
		waitFor("fast forward", () -> engine().frameDelay == 16);
		int bonus = bar.bonus;
		pause(1000);
		assertEquals(bonus, bar.bonus);
	}
}
