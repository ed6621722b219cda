/*
 * Loads a level's tile grid from a resource and paints it into an off-screen image sized to the
 * view. The image gets a repeated background tile, block tiles and a marker near the start and
 * goal cells. setLevel must run before loadLevel or render, since it takes sizes from the
 * LevelCanvas and creates the buffer. loadLevel reads the grid, records the goal (-1) and start
 * (-2) cells, then renders. paint copies the buffer to the screen, landAt, isFree and isGoal
 * answer queries against the same grid, and drawCell repaints the background under a single free
 * cell.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the level background and builds its internal buffer
 * 
 * 
 */
public class LevelRenderer {
	private Image blockImage = null;
	private Image markerImage = null;
	private Image tileImage = null;
	private Image buffer = null;
	private Graphics bufferGraphics = null;
	private TilePoint goal = null;
	private TilePoint start = null;

	private LevelCanvas level = null;

	/** tile probs */
	protected int tileCols = 0;
	protected int tileRows = 0;

	private byte[] land = null;

	public LevelRenderer(Image blocks, Image markerImage, Image background) {
		this.markerImage = markerImage;
		blockImage = blocks;
		tileImage = background;
		buffer = null;
	}

	public void setLevel(LevelCanvas level) {
		this.level = level;

		// Counts how many level tiles fit across the background image, e.g. a 64 px image with 16
		// px tiles gives 4.
		tileCols = tileImage.getWidth() / level.tileWidth;
		tileRows = tileImage.getHeight() / level.tileHeight;
		ensureBuffer();
	}

	private void ensureBuffer() {
		// The buffer is created once, so its size follows the view of the first level set and is
		// kept for later levels.
		if (buffer == null) {
			buffer = Image.createImage(level.viewWidth, level.viewHeight);
			bufferGraphics = buffer.getGraphics();
		}

	}

	public void loadLevel(String file) {
		land = null;

		ensureBuffer();
		loadLand(file);

		render();
	}

	public void render() {
		int tileWidth = tileImage.getWidth();
		int tileHeight = tileImage.getHeight();

		bufferGraphics.setClip(0, 0, level.viewWidth, level.viewHeight);

		// The <= bound draws one extra copy to cover any remainder, e.g. 20 cols of 16 px over a
		// 64 px image gives x from 0 to 5. Each copy is offset by the view scroll in pixels, so
		// the background moves with the view.
		for (int x = 0; x <= level.levelCols * level.tileWidth / tileWidth; x++) {
			for (int y = 0; y <= level.levelRows * level.tileHeight
					/ tileHeight; y++)
				bufferGraphics.drawImage(tileImage, x * tileWidth
						- level.viewLeft * level.tileWidth, y * tileHeight
						- level.viewTop * level.tileHeight,
						Graphics.TOP | Graphics.LEFT);
		}

		for (short y = 0; y < level.levelRows; y++) {
			for (short x = 0; x < level.levelCols; x++) {
				byte value = this.land[x + y * level.levelCols];
				// Only values 1..99 draw a block; 0, the goal (-1), the start (-2) and values of
				// 100 or more stay as background.
				if (level.isVisibleCell(x, y) && value < 100 && value > 0) {
					int pixelX = level.toScreenX(x);
					int pixelY = level.toScreenY(y);

					bufferGraphics.setClip(pixelX, pixelY, level.tileWidth,
							level.tileHeight);

					// Block tiles start 26 tiles into the strip, e.g. value 1 with 16 px tiles
					// shifts the strip 432 px left so its 27th tile fills the clip.
					int ind = (value + 26) * level.tileWidth;

					if (blockImage != null) {
						bufferGraphics.drawImage(blockImage, pixelX - ind,
								pixelY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}

		// Two points are tested so the marker is drawn when either is in view.
		TilePoint p = new TilePoint(start.x, start.y - 2);
		TilePoint p2 = new TilePoint(start.x + 3, start.y - 1);

		bufferGraphics.setClip(0, 0, level.viewWidth, level.viewHeight);

		if (level.isVisible(p) || level.isVisible(p2))
			bufferGraphics.drawImage(markerImage, level.toScreenX(p.x),
					level.toScreenY(p.y), Graphics.TOP | Graphics.LEFT);

		// The goal marker sits two tiles left of and above the goal; near the edges it is clamped
		// to 0 and p2 keeps its offset of 2 right and 1 down from p.
		p.x = goal.x - 2;
		p.y = goal.y - 2;

		p2.x = goal.x;
		p2.y = goal.y - 1;

		if (p.x < 0) {
			p.x = 0;
			p2.x = 2;
		}

		if (p.y < 0) {
			p.y = 0;
			p2.y = 1;
		}

		if (level.isVisible(p) || level.isVisible(p2)) {
			bufferGraphics.drawImage(markerImage, level.toScreenX(p.x),
					level.toScreenY(p.y), Graphics.TOP | Graphics.LEFT);

		}

		p = null;
		p2 = null;
	}

	public Graphics getBufferGraphics() {
		return bufferGraphics;
	}

	public void refresh() {
		render();
	}

	public byte landAt(TilePoint t) {
		// A null or invalid point returns -127, which isFree counts as free because it is <= 0.
		if (t == null)
			return -127;

		if (!t.isValid())
			return -127;

		if (this.land == null)
			throw new Error("LandArray == null");

		// The grid is row-major: the index is x + y * levelCols.
		return this.land[t.x + t.y * level.levelCols];
	}

	public boolean isFree(TilePoint t) {
		// Empty cells (0) and the start and goal markers (negative) all count as free.
		return landAt(t) <= 0;
	}

	public boolean isGoal(TilePoint t) {
		return t.equals(goal);
	}

	public void drawCell(Graphics g, TilePoint t) {
		if (t == null)
			return;

		if (!t.isValid())
			return;

		// Block cells are left alone; only free cells get their background redrawn.
		if (this.land[t.x + t.y * level.levelCols] > 0)
			return;

		int pixelX = level.toScreenX(t.x);
		int pixelY = level.toScreenY(t.y);

		// Clipping to the one cell lets the same full background loop as render touch only this
		// cell on the caller's Graphics.
		g.setClip(pixelX, pixelY, level.tileWidth, level.tileHeight);

		int tileWidth = tileImage.getWidth();
		int tileHeight = tileImage.getHeight();

		for (int x = 0; x <= level.levelCols * level.tileWidth / tileWidth; x++)
			for (int y = 0; y <= level.levelRows * level.tileHeight
					/ tileHeight; y++) {
				g.drawImage(tileImage, x * tileWidth - level.viewLeft
						* level.tileWidth, y * tileHeight - level.viewTop
						* level.tileHeight, Graphics.TOP | Graphics.LEFT);
			}
	}

	public void paint(Graphics g) {
		// Once the game is over, the screen is left as it is.
		if (level.gameOver)
			return;

		g.setColor(0);// clear
		g.setClip(0, 0, level.viewWidth, level.viewHeight);
		g.fillRect(0, 0, level.viewWidth, level.viewHeight);
		if (buffer != null)
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void reset() {
		land = null;
		goal = null;
	}

	public void onUpdate() {

	}

	public TilePoint getStart() {
		return this.start;
	}

	public TilePoint getGoal() {
		return this.goal;
	}

	private boolean loadLand(String resName) {
		DataInputStream s = null;
		try {
			InputStream resourceAsStream = getClass().getResourceAsStream(
					resName);
			s = new DataInputStream(resourceAsStream);

			// The two header bytes are read only to advance the stream; the grid size comes from
			// the LevelCanvas.
			@SuppressWarnings("unused")
			int levelCols = s.readUnsignedByte();
			@SuppressWarnings("unused")
			int levelRows = s.readUnsignedByte();

			if (this.land != null) {
				land = null;
				System.gc();
			}

			land = new byte[level.levelCols * level.levelRows];
			byte tempByte;
			for (short j = 0; j < level.levelRows; j++) {
				for (short i = 0; i < level.levelCols; i++) {
					tempByte = s.readByte();
					land[i + j * level.levelCols] = tempByte;

					// If several cells hold the same marker, the last one read becomes the goal or
					// start.
					if (tempByte == -1) {
						goal = new TilePoint(i, j);
					}

					if (tempByte == -2) {
						start = new TilePoint(i, j);
					}
				}
			}

			s.close();
			return true;
		} catch (EOFException e) {
			throw new Error("Unexpected end of file" + e.getMessage());
		} catch (IOException e) {
			throw new Error("Error reading Level: " + e.getMessage());
		}
	}
}
