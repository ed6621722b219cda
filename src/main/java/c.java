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
		if (!isShown())
			engine.pauseGame();
	}
	
	public void keyPressed(int keyCode) {
		// Key 22 exits the level; every other key goes to the engine, as do releases.
		if (keyCode == 22) {
			engine.exitLevel();
		} else {
			engine.keyPressed(keyCode);
		}
	}
	
	public void keyReleased(int keyCode) {
		engine.keyReleased(keyCode);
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
