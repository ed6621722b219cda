/*
 * With the Nokia classes present, the game is drawn on the canvas class c. A block is laid on the
 * cursor cell, RIGHT moves the cursor one cell along its row with its flags field at 0, and key
 * code 22 still reaches the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Runs with the Nokia API stand-in on the classpath (see pom.xml). */
public class NokiaTest extends Phone {

	@Test
	public void theGamePlaysOnTheFullScreenCanvas() {
		startAtMenu();
		choose("new game");
		waitForGame(1);
		assertTrue(shown() instanceof c);
		TilePoint first = new TilePoint(cursorCell());
		lay(0);
		assertTrue(((TrackBuilder) part("rail")).hasCell(first));
		step(Canvas.RIGHT);
		assertEquals(new TilePoint(first.x + 1, first.y), cursorCell());
		assertEquals(0, field(part("cursor"), "flags"));
		press(22);
		waitFor("menu", () -> items().contains("continue"));
	}
}
