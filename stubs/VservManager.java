import java.util.Hashtable;

/**
 * Stand-in for the ad SDK's start manager: it shows no ad and hands on to the app at once,
 * first its set-up (_000), then its start (_001).
 */
public class VservManager {

	private final TrainMIDlet midlet;

	public VservManager(TrainMIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		midlet.VSERV_BCI_orgApp_Start_000();
		midlet.VSERV_BCI_orgApp_Start_001();
	}
}
