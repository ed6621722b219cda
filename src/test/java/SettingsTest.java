/*
 * The settings menu shows the sound state as its one item. FIRE opens the on and off choices, key
 * code 22 backs out without a change, and choosing off renames the item.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SettingsTest extends Phone {

	@Test
	public void soundOffIsShownAndSilencesTheGame() {
		startAtMenu();
		choose("settings");
		waitFor("sound on", () -> items().equals(asList("sound on")));
		action(Canvas.FIRE);
		waitFor("on/off", () -> items().equals(asList("on", "off")));
		press(22);
		waitFor("back to settings", () -> items().equals(asList("sound on")));
		action(Canvas.FIRE);
		choose("off");
		waitFor("sound off", () -> items().equals(asList("sound off")));

		press(22);
		choose("new game");
		waitForGame(1);
		// With sound off, a refused block must leave the music player's current track as it was.
		Object music = field(midlet, "musicPlayer");
		Object track = field(music, "currentTrack");
		lay(1); // refused, which would play the crash sound
		assertEquals(track, field(music, "currentTrack"));
	}
}
