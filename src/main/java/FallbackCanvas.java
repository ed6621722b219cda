/*
 * Full-screen game canvas that passes key presses, key releases and painting to the LevelCanvas
 * given through setEngine, and pauses that engine when the canvas is hidden. setEngine must run
 * before any event arrives.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class FallbackCanvas extends Canvas implements GameScreen {
	
	private LevelCanvas engine = null;
	
	FallbackCanvas(String backLabel) {
		super();
		setFullScreenMode(true);
	}
	
	public void setEngine(LevelCanvas engine) {
		this.engine = engine;
	}
	
	public void hideNotify() {
		if (!isShown())
			engine.pauseGame();
	}
	
	public void keyPressed(int keyCode) {
		engine.keyPressed(keyCode);
	}
	
	public void keyReleased(int keyCode) {
		engine.keyReleased(keyCode);
	}
	
	public void paint(Graphics g) {
		engine.paint(g);
	}
	
	public int getHeight() {
		return 204;
	}
	
	public int getWidth() {
		return 176;
	}
	
}
