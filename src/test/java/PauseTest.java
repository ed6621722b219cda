/*
 * Calling pauseApp through the emulator must freeze the train's delay ticks for a whole second;
 * after startApp the same level is shown again and the ticks must fall below the frozen value.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest extends Phone {

	@Test
	public void thePhonePausesAndResumesTheGame() throws Exception {
		startAtMenu();
		choose("new game");
		waitForGame(1);
		Chain train = (Chain) part("train");
		MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
		phone.pauseApp();
		int ticks = Chain.getDelayTicks(train);
		pause(1000);
		assertEquals(ticks, Chain.getDelayTicks(train));
		phone.startApp();
		waitForGame(1);
		waitFor("the game to go on", () -> Chain.getDelayTicks(train) < ticks);
	}
}
