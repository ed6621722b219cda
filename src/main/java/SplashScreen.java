import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Canvas to display splash screen.
// This is full screen canvas provided by direct extension of Canvas.
class SplashScreen extends Canvas {
	
	private final TrainMIDlet midlet;
	private final Displayable nextScreen;
	
	private Image buffer;
	private Image splash;
	
	protected m musicPlayer = null;
	
	SplashScreen(TrainMIDlet midlet, Displayable nextScreen, m musicPlayer) {
		super();
		this.midlet = midlet;
		this.nextScreen = nextScreen;
		this.musicPlayer = musicPlayer;
		
		setFullScreenMode(true);
		// The buffer is 176x220, taller than the 204 reported by getHeight.
		buffer = Image.createImage(176, 220);
		try {
			splash = Image.createImage("/splash.png");
		} catch (IOException e) {
			splash = null;
		}
	}
	
	void startTheme() {
		musicPlayer.restartTheme();
	}
	
	private void finishSplash() {
		musicPlayer.pause();
		midlet.setDisplay(nextScreen);
	}
	
	public void paint(Graphics g) {
		setFullScreenMode(true);
		// drawSplash paints the buffer once and then clears splash, so later paints reuse what is
		// already in the buffer. If the image failed to load, the buffer stays at its initial
		// blank fill.
		drawSplash(buffer.getGraphics());
		
		g.drawImage(buffer,0,0,Graphics.TOP | Graphics.LEFT); // draw offscreen
	}
	
	public void drawSplash(Graphics g) {
		
		// drawn once into the offscreen buffer
		if (splash == null)
			return;
		
		int h = splash.getHeight();
		int w = getWidth();
		int viewHeight = getHeight();
		
		g.setColor(0x00ffffff);
		g.fillRect(0, 0, w, viewHeight);
		g.drawImage(splash, w / 2, (viewHeight - h) / 2, Graphics.HCENTER | Graphics.TOP);
		
		splash = null;
	}
	
	public void keyPressed(int keyCode) {
			// Any key ends the splash: musicPlayer is paused and nextScreen is shown.
			finishSplash();
	}
	
	/**
	 * Fixed size, the same as the game canvases.
	 */
	public int getHeight() {
		return 204;
	}
	
	public int getWidth() {
		return 176;
	}
	
}
