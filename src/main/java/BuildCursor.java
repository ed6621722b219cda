import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Build cursor
 * 1. Move along rail
 * 2. Destroy Rail
 * 3. Build custom rail blocks (type is set along with rotation)
 * 4. Restoration of the saved cursor state
 */
public class BuildCursor {
	
	/**
	 * Bitmask of the keys currently held. setKey sets or clears one bit per game action.
	 */
	private int flags;
	private int leftFlag = 0x0001;
	private int rightFlag = 0x0002;
	private int upFlag = 0x0004;
	private int downFlag = 0x0008;
	private int fireFlag = 0x0010;
	
	private int color;
	private int tick = 0;
	/**
	 * The cursor turns white when tick % period is 0. With 5, that is every fifth update, which
	 * produces the blink.
	 */
	private int period = 5; // adjust blink rate
	
	private int buildColor = 0x00FF0F0F;
	private int blockedColor = 0x000F0FFF;
	
	private byte rotation;
	
	private TilePoint cursor = null; // location on the visible area
	private TilePoint probe = null;  // hypothetical cursor (on the next cell)
	private TilePoint lastCell = null; // track location - last added segment
	
	// rollback structure
	private int cursorX, cursorY;
	/**
	 * Rollback copies taken in start(). restore() resets lastCell, cursor and probe to these
	 * values.
	 */
	private int lastX, lastY;
	private int probeX,probeY;
	
	private Image image = null;
	private LevelCanvas levelCanvas = null;
	private TrackBuilder track = null; // holds current rail structure
	private LevelRenderer renderer = null;
	private Chain chain = null; // to compare with train chain
	private ScoreBar scoreBar = null;
	
	BuildCursor(Image blocks) {
		
		this.image = blocks;
		
		color = 0;
	}
	
	// parts can be reinitialized on each level start
	public void init(LevelCanvas levelCanvas,
			TrackBuilder track,
			LevelRenderer renderer,
			Chain chain,
			ScoreBar scoreBar) {

		this.levelCanvas = levelCanvas;
		this.track = track;
		this.renderer = renderer;
		this.chain = chain;
		this.scoreBar = scoreBar;
	}
	
	public void start(Graphics g) {
		
		this.cursor = null;
		this.probe = null;
		this.lastCell = null;
		
		// lastCell is the end of the built track. cursor is the next cell, or lastCell itself when
		// that next cell is not free.
		this.lastCell = new TilePoint(track.walkToEnd()); //lastLocation, only changes when build cursor occupies free space
		this.cursor = new TilePoint(track.nextCell(lastCell, true)); // start from free space
		this.probe = new TilePoint();
		
		// default free
		if (!renderer.isFree(cursor))
			cursor.copyFrom(lastCell);
		
		probe.copyFrom(cursor);
		
		// store for rollbacks
		lastX = lastCell.x;
		lastY = lastCell.y;
		
		cursorX = cursor.x;
		cursorY = cursor.y;
		
		probeX = probe.x;
		probeY = probe.y;
		
		flags = 0;
		this.tick = 0;
		rotation = 0;
		
		
		color = blockedColor;
		
		levelCanvas.scrollToX(cursor);
		levelCanvas.scrollToY(cursor);
		
		busy = false;
	}

	// restore state (avoid screen re-initializations)
	public void restore() {
		
		lastCell.x = lastX;
		lastCell.y = lastY;
		
		cursor.x = cursorX;
		cursor.y = cursorY;

		probe.x = probeX;
		probe.y = probeY;
		
		flags = 0;
		
		tick = 0;
		rotation = 0;
		
		levelCanvas.scrollToX(cursor);
		levelCanvas.scrollToY(cursor);
		
		busy = false;
	}
	
	// listen to keyboard and make actions
	public void setKey(int keyCode, boolean isDown) {
		
		int val = 0;
		// Keys other than these five give val 0. flags stay unchanged, but act() still runs.
		switch (keyCode) { // game action
			case Canvas.LEFT:
					val = leftFlag;
				break;
			case Canvas.RIGHT:
					val = rightFlag;
				break;
			case Canvas.UP:
				val = upFlag;
				break;
			case Canvas.DOWN:
				val = downFlag;
				break;
			case Canvas.FIRE:
					val = fireFlag;
				break;
		}
		
		if (isDown)
			flags |= val;
		else {
			flags &= ~val;
		}
		
		act();
	}

	
	// move sensitive cell
	public void update() {
		
		if (tick++ % period == 0) {
			color = 0x00FFFFFF;
		}
		
		// While act() is handling a key, busy is true and the probe is not copied, so a
		// half-finished move is never applied.
		if (!busy) {
			cursor.copyFrom(probe);
			
				// lastCell follows the cursor only while the cursor stands on track.
				if (track.hasCell(cursor))
					lastCell.copyFrom(cursor);
			
			if (renderer.isGoal(cursor)) {
				levelCanvas.fastForward();
			}
				
		}
	}

	// draw sensitive to direction cell
	public void draw(Graphics g) {
		
		if (track == null || cursor == null)
			return;
		
		boolean occupied = track.hasCell(cursor);
		
		int scrX = levelCanvas.toScreenX(cursor.x);
		int scrY = levelCanvas.toScreenY(cursor.y);
		
		// draw build block image under build cursor
		
		// draw cursor first
		g.setColor(color);
		// White is the blink phase, where the plain cell is drawn. In the other phase the block
		// preview and a frame are drawn.
		if (color != 0x00FFFFFF) {
			
			g.setClip(scrX, scrY, levelCanvas.tileWidth, levelCanvas.tileHeight);
			
			// 1. draw block image
			if (!occupied) {
				g.setClip(scrX, scrY, levelCanvas.tileWidth, levelCanvas.tileHeight);
				// The block strip is shifted by rotation tiles so the clip shows the current block
				// type. With rotation 2 and tileWidth 12 it is drawn at scrX - 24.
				g.drawImage(image,scrX - rotation * levelCanvas.tileWidth, scrY, Graphics.TOP | Graphics.LEFT);
			}
			
			// 2. draw rect
			g.drawRect(scrX, scrY, levelCanvas.tileWidth-1, levelCanvas.tileHeight-1);
			
		} else
			if (!occupied)
				renderer.drawCell(g, cursor);
			else
				track.drawCell(g, cursor);

		if (occupied) {
			track.drawCell(g, track.nextCell(cursor, false));
			TilePoint next = track.nextCell(cursor, true);
			if (track.hasCell(next))
				track.drawCell(g, next);
			else
				renderer.drawCell(g, next);
			
			// Colour for the next frame: 0xFF0F0F over track, 0x0F0FFF over a free cell.
			color = buildColor;
		} else {
			track.drawCell(g, lastCell);
			color = blockedColor;
		}
			
	}

	public void clear() {
		cursor = null;
		probe = null;
		lastCell = null;
	}
	
	// options act later
	// 0. filter invalid events (still drawing, still moving (per trigger time))
	// 1. move along track (tick on) detached manual movement
	// 2. build/remove custom rail block
	// 3. move/rotate block (tick on) -- action in build cursor
	
	private void moveAlongTrack() {
		
		// 1. move along old rail (dx - move direction)
		int dx = 0;
		
		if ((flags & leftFlag) != 0) dx--;
		if ((flags & rightFlag) != 0) dx++;
		// Holding left and right together cancels out to no move.
		if (dx == 0) return;
		
		try {
			
			tick = 1;
			
			// cursor has rail block or free block
			if (track.hasCell(cursor)) {
				
				if (dx > 0) {
					probe.copyFrom(track.nextCell(cursor, true));
					
					if (track.hasCell(probe)) {// cursor moves outside of non-lastCell (rail)
						// A forward move onto existing track is allowed only if that cell is
						// linked to the cursor.
						if (!track.areLinked(cursor, probe))
							// invalid move
							throw new Exception();
					}
				} else {
					
					probe.copyFrom(track.nextCell(cursor, false));
				}
				
				if (!renderer.isFree(probe))
					throw new Exception();
				
				if (!probe.isValid())
					throw new Exception();
				
				// safety
				if (probe.x >= levelCanvas.levelCols || probe.y >= levelCanvas.levelRows)
					throw new Exception();
			} else {
				// On a free cell, right keeps the cursor where it is and left steps back to
				// lastCell.
				if (dx > 0)
					probe.copyFrom(cursor);
				else
					probe.copyFrom(lastCell);
			}
			
			// cursor movement passed
				
				// check build cursor move
				tick = period - 1;
				
				// 3. scroll the view when the probe nears an edge
				int dirX = levelCanvas.compareByX(cursor, probe);
				int dirY = levelCanvas.compareByY(cursor, probe);
				
				if (levelCanvas.nearEdgeX(probe.x, dirX))
					levelCanvas.scrollHorizontal(dirX * (levelCanvas.visibleCols / 3));
				
				if (levelCanvas.nearEdgeY(probe.y, dirY))
					levelCanvas.scrollVertical(dirY * (levelCanvas.visibleRows / 3));
				
			
		} catch (Exception e) {
			// cursor stuck after invalid move
			probe.copyFrom(cursor);
			levelCanvas.musicPlayer.playCrash();
		}
		
	}
	
	private void tryBuild() {
		
		boolean available = (flags & fireFlag) != 0;
		boolean occupied = track.hasCell(cursor);

		if (!available)
			return;
		
		try {
			
			// restrict cursor on track nodes (only start and end)
			// from moving over frozen chain segments
			
			for (int i = 1; i <= 3; i++) {
				
				if (cursor.equals(chain.getSegmentPosition(i)) ||
						cursor.equals(chain.getSegmentTarget(i)))
					throw new Exception();
			}
			
			// prohibit building start or end node
			if (cursor.equals(track.nodeAt(0)))
				throw new Exception();
			
			if (cursor.equals(track.nodeAt(4)))
				throw new Exception();
			
			if (occupied) {
				// overbuild rail with free space
					
				probe.copyFrom(cursor);
				// Taken before removeCell, while the cursor cell is still part of the track.
				lastCell.copyFrom(track.nextCell(cursor, false)); // previous free cell  
				
				track.removeCell(cursor);

				levelCanvas.redrawLand = true;
				levelCanvas.redrawRail = true;
				
			} else {
				
				// place rail block on free space
				
				TilePoint nextLocation = new TilePoint(cursor); // by value!
				track.addCell(nextLocation, rotation); // build block on free space
				
				// A new block is kept only if it links to lastCell. Each kept block lowers the
				// bonus through decay().
				if (track.areLinked(nextLocation, lastCell)) {
					lastCell.copyFrom(cursor); // last cell - absolute last
					scoreBar.decay();
				} else {
					// cancel built cell
					track.removeCell(nextLocation);
					nextLocation = null;
					throw new Exception();
				}
				
			}

			tick = period - 1;
		} catch (Exception ex) {

			// cursor stuck because of collision
			probe.copyFrom(cursor);
			levelCanvas.musicPlayer.playCrash();
		}
		
	}
	
	private void rotate() {
		
		// The block type changes only while the cursor is on a free cell.
		if (track.hasCell(cursor))
			return;
		
		boolean up = (flags & upFlag) != 0;
		boolean down = (flags & downFlag) != 0;
		
		// Up wraps from typeCounter-1 to 0, and down wraps from 0 to typeCounter-1.
		if (up) rotation = (byte)(++rotation % TrackBuilder.typeCounter);
		if (down) {
			--rotation;
			if (rotation < 0)
				rotation = (byte)(TrackBuilder.typeCounter - 1);
		}

		tick = period - 1;
	}
	
	private boolean busy = false;
	
	/**
	 * All three steps run, in this order, on every key press and every release. busy stays set for
	 * the whole sequence.
	 */
	private void act() {
		
		busy = true;
		try {
			moveAlongTrack();
			tryBuild();
			rotate();
		} catch (Exception ex) {
			// internal error
			ex.printStackTrace();
		}
		
		busy = false;
	}
}
