import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextScreen extends Canvas {
	/**
	 * Scroll limit
	 */
	final int scrollLimit = 150;

	/**
	 * The scroll steps.
	 */
	final int scrollStep = 2;

	/** The top border of the text area */
	final int textTop = 55;

	/** The reference to the background image */
	protected Image background;

	protected Vector lines;

	protected Font font;

	protected String text;

	/** The reference to the previous screen */
	private final Displayable previous;

	/** The reference to the midlet */
	private final TrainMIDlet midlet;

	/** The actual list area width */
	protected final int textWidth;

	/** The actual list area's height */
	protected final int textAreaHeight;

	/** The item's column height */
	protected final int lineHeight;

	/** The index of the first visible line. This is an index into the {lines} vector */
	protected int firstLine;

	/** The index after the last visible line. This is an index into the {lines} vector */
	protected int lastLine;

	/** Lines per page */
	protected final int linesPerPage;

	public boolean exitRequested;
	public boolean active;
	
	TextScreen(Image background, Displayable previous, TrainMIDlet midlet) {
		this.background = background;
		this.lines = new Vector();
		this.previous = previous;
		this.midlet = midlet;
		//init the font
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				 
		setFullScreenMode(true);

		// calculate the text area width, height and the lines per page
		this.textWidth = this.getWidth() - 2;
		// 82 px stay outside the text area. For example, a 320 px screen and a 12 px font give 238
		// / 14 = 17 lines per page.
		this.textAreaHeight = this.getHeight() - 82;
		this.lineHeight = this.font.getHeight() + 2;
		this.linesPerPage = (textAreaHeight / lineHeight);
	}

	public void setText(String text) {
		if (this.text != null)
		{
			this.text = null;			
			this.lines.removeAllElements();
		}

		this.text = text;
		
		// wrapText appends to lines.
		wrapText();

		this.firstLine = 0;
		// The window firstLine to lastLine excludes lastLine, so linesPerPage lines are shown.
		this.lastLine = this.linesPerPage;
	}

	public void paint(Graphics g) {

		int startX = 0;
		int startY = textTop;

		g.setClip(0, 0, getWidth(), getHeight());

		//Background
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xe0e0e0);
		g.setFont(this.font);

		if (this.background != null) {
			g.drawImage(this.background, getWidth() / 2, (getHeight() - this.background.getHeight()) / 2, 
				Graphics.TOP | Graphics.HCENTER);
		}
		
		if (text == null)
			return;
				
		int i = 0;

		Enumeration le = lines.elements();
		while (le.hasMoreElements())
		{
			String l = (String)le.nextElement();

			if (i >= this.firstLine && i < this.lastLine)
			{
				g.drawString(l, startX + 2, startY,
									Graphics.TOP | Graphics.LEFT);
				startY += this.lineHeight;
			}
			i++;
		}

	}

	public void showNotify()
	{
		// Both flags are cleared each time the screen is shown, and it paints at once.
		this.exitRequested = false;
		this.active = false;
		repaintNow();
	}
	
	public void hideNotify()
	{
	}
	 
	public void keyPressed(int keycode) {
		// Keycode 22 returns at once, but the game action of the same key is still handled
		// afterwards.
		if (keycode == 22)
			midlet.setDisplay(this.previous);

		final int key = getGameAction(keycode);
		handleAction(key, true);
	}

	private void repaintNow()
	{
		repaint(0, 0, getWidth(), getHeight());
		// Blocks until the pending paint has finished.
		serviceRepaints();
	}

	private void handleAction(final int key, boolean pressed) {
		if (!pressed) {
			return;
		}

		switch (key) {
		case Canvas.UP:
			scrollUp();
			break;
		case Canvas.DOWN:
			scrollDown();
			break;
		case Canvas.FIRE:
			goBack();
			break;
		}
	}

	private void scrollUp() {
		this.firstLine--;
		this.lastLine--;
		if (this.firstLine < 0)
		{
			this.firstLine = 0;
			this.lastLine = this.linesPerPage;
		}

		repaintNow();
	}

	private void scrollDown() {
		this.firstLine++;
		this.lastLine++;
		// Clamps so the window ends at lines.size().
		if (this.lastLine >= lines.size())
		{
			this.lastLine = lines.size();
			this.firstLine = this.lastLine - this.linesPerPage;
		}

		repaintNow();
	}

	private void goBack() {
		this.exitRequested = true;
		midlet.setDisplay(this.previous);
	} 

	/**
	 * Splits on single spaces, and a lone "\n" token forces a break and is dropped. A line is
	 * flushed when the next word plus a space would reach textWidth, and that word starts the next
	 * line. A word wider than a line is not broken, and every word keeps a trailing space.
	 */
	private void wrapText() {
		StringBuffer output = new StringBuffer();
		int start = 0;
		boolean hasMore = true;
		String s = null;
		int position = 0;

		while (hasMore) {
			boolean newLine = false;
			position = text.indexOf(' ', start);
			if (position == -1) {
				s = text.substring(start);
				hasMore = false;
			} else {
				s = text.substring(start, position);
			}
			if (s.equals("\n")) {
				newLine = true;
			}
			if (font.stringWidth(output.toString() + s + ' ') >= textWidth
					|| newLine) {
				lines.addElement(output.toString());
				output.delete(0, output.length());
			}
			if (!newLine) {
				output.append(s);
				output.append(' ');
			}
			start = position + 1;
			if (!hasMore && output.length() > 0) {
				lines.addElement(output.toString());
			}
		}
		// Prints every wrapped line to standard output.
		Enumeration e = lines.elements();
		while(e.hasMoreElements()){
			System.out.println(e.nextElement());
		}
	}
}
