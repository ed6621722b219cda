import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Canvas to display game screen.
// This is full screen canvas provided by direct extension of Canvas.
// Instantiated by name when Nokia full screen support is present.
class c extends Canvas implements GameScreen {
	
	private LevelCanvas engine = null;
	
	c() {
		super();
		setFullScreenMode(true);
	}
	
	public void setEngine(LevelCanvas engine) {
		this.engine = engine;
	}
	
	// Pause the game if canvas is hidden.
	public void hideNotify() {
		engine.pauseGame();
	}
	
	public void keyPressed(int keyCode) {
		// Every key press exits the level, whatever the code. Releases are ignored.
		if (keyCode == 22) {
			engine.exitLevel();
		} else {
			engine.exitLevel();
		}
	}
	
	public void keyReleased(int keyCode) {
		// Do nothing
	}
	
	public void paint(Graphics g) {
		engine.paint(g);
	}
	
	/**
	 * Fixed size, the same as FallbackCanvas.
	 */
	public int getHeight() {
		return 204;
	}
	
	public int getWidth() {
		return 176;
	}
	
}
