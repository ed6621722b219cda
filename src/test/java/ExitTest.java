/*
 * Key code 22 on the main menu ends the MIDlet; the key is only pressed, not released or awaited.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {

	@Test
	public void theRightSoftKeyOnTheMainMenuEndsTheMidlet() {
		startAtMenu();
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(22);
		waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
