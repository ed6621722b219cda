/*
 * A first start goes from the splash screen, left with key code 53, to a four-item main menu. FIRE
 * on its first item, new game, shows level 1 on FallbackCanvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest extends Phone {

	@Test
	public void startShowsSplashThenMenuThenGame() {
		start();
		assertTrue(shown() instanceof SplashScreen);
		press(53);
		waitFor("main menu", () -> shown() instanceof MenuCanvas);
		assertEquals(Arrays.asList("new game", "settings", "instuctions", "about"), items());
		action(Canvas.FIRE);
		waitFor("game canvas", () -> shown() instanceof FallbackCanvas);
		assertEquals(1, engine().getLevelNumber());
	}
}
