/*
 * UP on the first item wraps the lantern to about, whose text screen FIRE closes back to the same
 * menu object. DOWN then wraps to new game, and key code 21 opens it as FIRE would.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest extends Phone {

	@Test
	public void theLanternWrapsAndFireOr21OpensTheChosenItem() {
		startAtMenu();
		MenuCanvas menu = (MenuCanvas) shown();
		action(Canvas.UP);
		assertEquals("about", menu.getItem(menu.getSelected()));
		action(Canvas.FIRE);
		waitFor("about", () -> shown() instanceof TextScreen);
		action(Canvas.FIRE);
		waitFor("main menu", () -> shown() == menu);
		action(Canvas.DOWN);
		assertEquals("new game", menu.getItem(menu.getSelected()));
		press(21);
		waitForGame(1);
	}
}
