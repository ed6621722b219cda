/*
 * Three stored levels give three load items. Each loaded level starts with the lives and score
 * stored for it, and loading again after leaving with key code 22 does the same.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class LoadTest extends Phone {

	@Test
	public void aLoadedLevelPlaysWithItsStoredLivesAndScoreEachTime() {
		startAtMenu();
		storeLevel(0, 5, 0);
		storeLevel(1, 4, 200);
		storeLevel(2, 3, 300);
		restartMenu();
		choose("load level");
		waitFor("level list", () -> items().contains("level 1"));
		assertEquals(Arrays.asList("level 1", "level 2", "level 3"), items());
		choose("level 3");
		waitForGame(3);
		assertEquals(3, state().lives);
		assertEquals(300, state().score);

		press(22);
		choose("load level");
		choose("level 2");
		waitForGame(2);
		assertEquals(4, state().lives);
		assertEquals(200, state().score);
	}
}
