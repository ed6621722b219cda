import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextTest extends Phone {

	@Test
	public void instructionsAreWrappedAndScrollAndAboutShowsTheCredits() {
		startAtMenu();
		choose("instuctions");
		waitFor("instructions", () -> shown() instanceof TextScreen);
		TextScreen text = (TextScreen) shown();
		for (Object line : text.lines) {
			assertTrue(line + " fits", text.font.stringWidth((String) line) < text.textWidth);
			assertFalse(((String) line).contains("\n"));
		}
		assertTrue(text.lines.contains(""));
		Graphics g = Image.createImage(176, 204).getGraphics();
		text.paint(g);
		assertEquals("drawn in the font it is wrapped for", text.font, g.getFont());
		action(Canvas.UP);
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
}
