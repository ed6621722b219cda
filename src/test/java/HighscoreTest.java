/*
 * The highscore item appears only after a high score is stored and the menu is rebuilt, and
 * opening it shows the single line "top 120".
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class HighscoreTest extends Phone {

	@Test
	public void aStoredHighScoreIsOfferedAtTheNextStart() {
		startAtMenu();
		assertFalse(items().contains("highscore"));
		midlet.dataStore.saveHighScore(120);
		restartMenu();
		choose("highscore");
		waitFor("top 120", () -> items().equals(asList("top 120")));
	}
}
