/*
 * Draws strings from a strip image of fixed-size glyph cells, where a character's position in the
 * charset string is its column in the strip. The constructors pick a resource and charset and call
 * load, which sets the cell size and the image. For each character, drawText clips to that
 * character's screen cell and shifts the whole strip left so the matching glyph lands inside the
 * clip. If the image fails to load, the font stays usable but draws nothing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
	protected String charset;
	protected Image fontImage;
	protected int charWidth, charHeight;
	protected int charSpacing;

	BitmapFont() {
		load("/font.png",
				"abcdefghijklmnopqrstuv ",
				13, 13, 0);
	}

	BitmapFont(String resourceImage, int charWidth, int charHeight) {
		load(resourceImage,
				"abcdefghijklmnopqrstuvwxyz0123456789!- ",
				charWidth, charHeight, 0);
	}

	public int getCharHeight() {
		return charHeight;
	}

	public int getCharWidth() {
		return charWidth;
	}

	public int getTextWidth(String text) {
		// Width ignores charSpacing, so it matches drawText only when the spacing is 0.
		return text.length() * charWidth;
	}

	public void drawText(String text, int x, int y, Graphics g) {
		if(fontImage == null)
			return;
		
		int textIndex=0;

		for(int i=0;i<text.length();i++)
		{
			g.setClip(x + i * charWidth, y, charWidth, charHeight);
			
			char currentChar = text.charAt(i);

			textIndex = charset.indexOf(currentChar);
			if(textIndex == -1)
				throw new Error("Not supported symbol + '" + currentChar + "'");
			
			// Worked example: charWidth 13, spacing 0, 'c' (index 2) at i=0 and x=10 puts the
			// strip at 10-26=-16, so strip pixels 26..38 fill the clip 10..22.
			g.drawImage(fontImage,
					x + i * charWidth - textIndex * (charWidth + charSpacing),
					y, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void load(String resourceImage, String charset, int charWidth,
			int charHeight, int charSpacing) {
		this.charWidth = charWidth;
		this.charSpacing = charSpacing;
		this.charset = new String(charset);
		try {
			fontImage = Image.createImage(resourceImage);
			// A height of 0 means the glyph height is the full image height.
			if (charHeight == 0) {
				this.charHeight = fontImage.getHeight();
			} else {
				this.charHeight = charHeight;
			}
		} catch (IOException e) {
			this.fontImage = null;
		}
	}

}
