/*
 * Key code 22 leaves level 1 for a menu whose first item is continue, with no save item on a new
 * game. Continue returns to the same level paused, and the next game key, here LEFT, ends the
 * pause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LeaveTest extends Phone {

	@Test
	public void leavingALevelOffersContinueWhichResumesOnTheNextKey() {
		startAtMenu();
		choose("new game");
		waitForGame(1);
		press(22);
		waitFor("menu", () -> items().contains("continue"));
		assertEquals("continue", items().get(0));
		assertFalse(items().contains("save"));
		action(Canvas.FIRE);
		waitForGame(1);
		assertTrue((Boolean) part("paused"));
		action(Canvas.LEFT);
		assertFalse((Boolean) part("paused"));
	}
}
