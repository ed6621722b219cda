/*
 * Three horizontal blocks reach the goal. The bonus, read once fast forward has stopped it
 * dropping, must become level 2's whole score, with all 5 lives kept.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest extends Phone {

	@Test
	public void reachingTheGoalStartsTheNextLevelWithTheBonusAdded() {
		startAtMenu();
		choose("new game");
		waitForGame(1);
		build(0, 0, 0); // the last RIGHT puts the cursor on the goal
		waitFor("fast forward", () -> engine().frameDelay == 16);
		int bonus = ((ScoreBar) part("status")).bonus;
		waitFor("Finished level", () -> engine().levelDone && engine().introShown);
		waitForGame(2);
		assertEquals(5, state().lives);
		assertEquals(bonus, state().score);
	}
}
