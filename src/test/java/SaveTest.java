/*
 * Loads the stored level 2 and then overwrites its stored entry, so that only the save item can
 * put its values back.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveTest extends Phone {

	@Test
	public void saveStoresTheLevelBeingPlayed() {
		startAtMenu();
		storeLevel(0, 5, 0);
		storeLevel(1, 3, 700);
		restartMenu();
		choose("load level");
		choose("level 2");
		waitForGame(2);
		storeLevel(1, 0, 0); // the store no longer holds what is played
		press(22);
		waitFor("menu", () -> items().contains("save"));
		// For a loaded level, save is offered second, after continue. After "done!" the stored
		// entry holds the 3 lives and 700 points being played, and FIRE returns to the main menu.
		assertEquals(Arrays.asList("continue", "save"), items().subList(0, 2));
		choose("save");
		waitFor("done!", () -> items().equals(Arrays.asList("done!")));
		GameState saved = new GameState();
		saved.level = 1;
		midlet.dataStore.loadLevelState(saved);
		assertEquals(3, saved.lives);
		assertEquals(700, saved.score);
		action(Canvas.FIRE);
		waitFor("main menu", () -> shown() == midlet.menuController.mainMenu);
	}
}
