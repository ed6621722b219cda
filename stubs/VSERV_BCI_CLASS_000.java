/**
 * Stand-in for the ad SDK's app hook: it shows no ad. At a later start it hands on to the app's
 * start (_001); at the end it ends the MIDlet.
 */
public class VSERV_BCI_CLASS_000 {

	private final TrainMIDlet midlet;

	public VSERV_BCI_CLASS_000(TrainMIDlet midlet) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		midlet.VSERV_BCI_orgApp_Start_001();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
