/*
 * Both tests run on one MIDlet, started once for the class. The first checks how the instructions
 * screen wraps, paints and scrolls, then checks the credits. The second builds a TextScreen with
 * null arguments and checks that new text replaces old and that a paint after a scroll clears what
 * was drawn before.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextTest extends Phone {

	@BeforeClass
	public static void startPhone() {
		startAtMenu();
	}

	@Test
	public void instructionsAreWrappedAndScrollAndAboutShowsTheCredits() {
		choose("instuctions");
		waitFor("instructions", () -> shown() instanceof TextScreen);
		TextScreen text = (TextScreen) shown();
		for (Object line : text.lines) {
			// Each wrapped line must be narrower than the text width and hold no line break, and
			// an empty line must remain.
			assertTrue(line + " fits", text.font.stringWidth((String) line) < text.textWidth);
			assertFalse(((String) line).contains("\n"));
		}
		assertTrue(text.lines.contains(""));
		Image page = Image.createImage(176, 204);
		Graphics g = page.getGraphics();
		text.paint(g);
		assertEquals("drawn in the font it is wrapped for", text.font, g.getFont());
		// This is the first row past the last line a page can hold; each pixel from there to the
		// 204-pixel bottom must match the first.
		int below = text.textTop + text.linesPerPage * text.lineHeight;
		int[] rows = new int[176 * (204 - below)];
		page.getRGB(rows, 0, 176, 0, below, 176, 204 - below);
		for (int pixel : rows)
			assertEquals("no line below the page", rows[0], pixel);
		action(Canvas.UP);
		// UP at the top keeps the first line at 0 and DOWN scrolls one line. As many DOWNs as
		// there are lines stop once the last page is full, at lines minus lines per page.
		assertEquals(0, text.firstLine);
		action(Canvas.DOWN);
		assertEquals(1, text.firstLine);
		for (int i = 0; i < text.lines.size(); i++)
			action(Canvas.DOWN);
		assertEquals(text.lines.size() - text.linesPerPage, text.firstLine);
		action(Canvas.FIRE);
		choose("about");
		waitFor("credits", () -> shown() instanceof TextScreen);
		assertTrue(((String) ((TextScreen) shown()).lines.get(0)).startsWith("Train Driver."));
	}

	@Test
	public void aNewTextReplacesTheOldAndAScrolledScreenWithoutBackgroundIsRepainted() {
		TextScreen text = new TextScreen(null, null, midlet);
		text.setText(TrainMIDlet.creditsText);
		text.setText(TrainMIDlet.welcomeText);
		assertTrue(((String) text.lines.get(0)).startsWith("Welcome"));
		Image scrolled = Image.createImage(176, 204);
		text.paint(scrolled.getGraphics());
		text.keyPressed(text.getKeyCode(Canvas.DOWN));
		text.paint(scrolled.getGraphics());
		Image fresh = Image.createImage(176, 204);
		text.paint(fresh.getGraphics());
		int[] a = new int[176 * 204], b = new int[176 * 204];
		scrolled.getRGB(a, 0, 176, 0, 0, 176, 204);
		fresh.getRGB(b, 0, 176, 0, 0, 176, 204);
		// The scrolled image, painted over its old content, must match a fresh paint pixel for
		// pixel.
		assertArrayEquals(b, a);
	}
}
