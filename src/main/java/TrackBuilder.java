/*
 * Holds a track as a map from grid point to piece type, plus a list of the same points in
 * insertion order; the list order decides direction along the track. After init, buildTrack seeds
 * four horizontal pieces running right from the level start and one on the goal. getNeighbors
 * derives the two cells each piece type joins, and nextCell picks one of them by comparing list
 * positions. walkToEnd follows nextCell from the first node until it leaves the map, and draw
 * paints pieces from a strip image indexed by type.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * Holds cells of track
 * </p>
 * 
 * 
 */
public class TrackBuilder {
	/**
	 * The six type fields take consecutive values from this shared counter when an instance is
	 * created; from a fresh counter they are 0 to 5, the strip columns drawCell uses and the 0
	 * that buildTrack passes for horizontal.
	 */
	public static byte typeCounter = 0;

	/** types of track cells */
	private byte horizontalType = typeCounter++;
	private byte verticalType = typeCounter++;
	private byte upLeftType = typeCounter++;
	private byte downLeftType = typeCounter++;
	private byte upRightType = typeCounter++;
	private byte downRightType = typeCounter++;

	private Vector nodes = null;

	private Hashtable cells = null;

	private LevelCanvas level = null;

	private LevelRenderer view = null;

	private Chain source = null;
	private Image trackImage = null;

	TrackBuilder(Image trackImage) {
		this.trackImage = trackImage;
		nodes = new Vector();
	}

	public void init(LevelCanvas level, LevelRenderer view, BuildCursor bc,
			Chain source) {
		this.level = level;
		this.view = view;
		this.source = source;
	}

	/**
	 * Must not be called before initialization. Builds data structures for the
	 * Track.
	 */
	public void buildTrack() {
		this.reset();

		TilePoint t = this.view.getStart();
		int x = t.x;
		int y = t.y;

		TilePoint goal = this.view.getGoal();

		// Adds four cells going right from the start, then one on the goal.
		// Throws if a point is already taken.
		for (int i = 0; i < 4; i++) {
			// The post-increment places cells at start.x through start.x+3 on the start row.
			if (!addCell(new TilePoint(x++, y), (byte) 0))// horizontal
				throw new Error("Error building");
		}

		// If the goal is one of those four cells, addCell returns false and building fails.
		if (!addCell(new TilePoint(goal), (byte) 0))// horizontal
			throw new Error("Error building");

	}

	private void reset() {
		if (cells != null)
			cells.clear();
		else
			cells = new Hashtable();

		if (nodes != null)
			nodes.removeAllElements();
		else
			nodes = new Vector();
	}

	public void rebuild() {
		buildTrack();
	}

	public TilePoint getStartNode() {
		return (TilePoint) nodes.elementAt(0);
	}

	public TilePoint walkToEnd() {
		boolean finished = false;
		// Works on copies so walking never changes the stored nodes.
		TilePoint last = new TilePoint(getStartNode());
		TilePoint thisNode = new TilePoint();
		while (!finished) {
			// The walk stops at the first point nextCell returns that has no cell in the map.
			thisNode.copyFrom(nextCell(last, true));
			if (!hasCell(thisNode)) {
				finished = true;
			} else {
				last.copyFrom(thisNode);
			}
		}
		thisNode = null;
		return last;
	}

	public boolean addCell(TilePoint cellPoint, byte type) {
		if (cellPoint == null) {
			throw new Error("Tryed to build on NULL");
		}

		if (hasCell(cellPoint)) {
			return false;
		}

		cells.put(cellPoint, new Byte(type));
		// removeCell only removes from the map, so a re-added point keeps its old list position
		// instead of being appended again.
		if (!isInList(cellPoint)) {
			nodes.addElement(new TilePoint(cellPoint));
		}
		return true;
	}

	public boolean removeCell(TilePoint cellPoint) {
		if (!hasCell(cellPoint))
			return false;

		if (cells.remove(cellPoint) == null) {
			throw new Error("cant destroy");
		}

		return true;
	}

	public int typeAt(TilePoint cellPoint) {
		if (hasCell(cellPoint)) {
			return ((Byte) cells.get(cellPoint)).byteValue();
		}
		return -1;
	}

	public boolean hasCell(TilePoint cellPoint) {
		return cells.get(cellPoint) != null;
	}

	public boolean isEmpty() {
		// True only after clear(); a map with no entries still counts as not empty.
		return cells == null;
	}

	private boolean isInList(TilePoint cellPoint) {
		return (indexOf(cellPoint) >= 0);
	}

	public TilePoint nextCell(TilePoint from, boolean forwardBias) {
		TilePoint result = new TilePoint();

		if (hasCell(from)) {
			Neighbors neighbors = getNeighbors(from);

			int thisIndex = indexOf(from);

			if (thisIndex == -1) { // does this node exist?
				return result;
			}

			int firstIndex = indexOf(neighbors.first);
			int secondIndex = indexOf(neighbors.second);

			if (secondIndex == -1 && firstIndex == -1) { // does at least one
				// neighbor exist?
				return result;
			}

			// With both neighbours listed, a worked example: at index 5 with neighbours at 3 and
			// 7, forward takes 7 and backward takes 3. With both at 2 and 4, forward takes 2, the
			// farther one, while backward takes 4.
			if (secondIndex != -1) { // is there a choice?
				int firstDist = Math.abs(thisIndex - firstIndex);
				int secondDist = Math.abs(thisIndex - secondIndex);

				if (forwardBias) {
					if (firstIndex < thisIndex && secondIndex < thisIndex) {
						result = (firstDist < secondDist) ? neighbors.second
								: neighbors.first;
					} else if (firstIndex > thisIndex
							&& secondIndex > thisIndex) {
						result = (secondDist < firstDist) ? neighbors.second
								: neighbors.first;
					} else {
						result = (thisIndex < secondIndex) ? neighbors.second
								: neighbors.first;
					}
				} else { // backward
					if (firstIndex < thisIndex && secondIndex < thisIndex) {
						result = (firstDist > secondDist) ? neighbors.second
								: neighbors.first;
					} else if (firstIndex > thisIndex
							&& secondIndex > thisIndex) {
						result = (secondDist > firstDist) ? neighbors.second
								: neighbors.first;
					} else {
						result = (thisIndex > secondIndex) ? neighbors.second
								: neighbors.first;
					}
				}
			} else { // no choice
				// Only first is listed here; forward returns it if it comes later in the list,
				// otherwise it returns second, which is not in the list.
				if (forwardBias) {
					result = (thisIndex < firstIndex) ? neighbors.first
							: neighbors.second;
				} else {
					result = (thisIndex > firstIndex) ? neighbors.first
							: neighbors.second;
				}
			}
		}

		return result;
	}

	public boolean areLinked(TilePoint a, TilePoint b) {
		if (a == null || b == null) {
			return false;
		}
		if (!hasCell(a)) {
			return false;
		}
		Neighbors aNeighbors = getNeighbors(a);

		if (!hasCell(b)) {
			return false;
		}
		Neighbors bNeighbors = getNeighbors(b);

		// Both cells must name each other among their two neighbours; one-way contact does not
		// count.
		if ((!aNeighbors.first.equals(b) && !aNeighbors.second.equals(b))
				|| (!bNeighbors.first.equals(a) && !bNeighbors.second.equals(a))) {
			return false;
		}
		return true;
	}

	public void draw(Graphics g, boolean drawAll) {
		if (this.isEmpty()) {
			return;
		}
		if (drawAll) {
			Enumeration keys = cells.keys();
			while (keys.hasMoreElements()) {
				TilePoint key = (TilePoint) keys.nextElement();
				drawCell(g, key);
			}

		} else {
			// A partial draw repaints only the cells under chain segments 1 to 3, the target of
			// segment 3, the cell behind segment 3 and the goal.
			drawCell(g, source.getSegmentPosition(1));
			drawCell(g, source.getSegmentPosition(2));
			drawCell(g, source.getSegmentPosition(3));

			drawCell(g, source.getSegmentTarget(3));

			TilePoint nt = nextCell(source.getSegmentPosition(3), false);

			if (nt.isValid()) {
				drawCell(g, nt);
			}

			nt = null;
			drawCell(g, view.getGoal());

		}
	}

	public void drawCell(Graphics g, TilePoint coords) {
		if (!hasCell(coords)) {
			return;
		}

		if (!level.isVisible(coords))
			return;

		byte type = ((Byte) cells.get(coords)).byteValue();

		int pixelX = level.toScreenX(coords.x);
		int pixelY = level.toScreenY(coords.y);

		g.setClip(pixelX, pixelY, level.tileWidth, level.tileHeight);
		// Shifts the strip left by the type's column, e.g. type 3 with 16 px tiles shifts it 48
		// px.
		g.drawImage(trackImage, pixelX - type * level.tileWidth, pixelY,
				Graphics.TOP | Graphics.LEFT);
	}

	public void clear() {
		nodes.removeAllElements();
		// After this, both collections are null; buildTrack recreates them through reset before
		// any other call can use them.
		nodes = null;
		cells.clear();
		cells = null;
	}

	public TilePoint nodeAt(int index) {
		return (TilePoint) nodes.elementAt(index);
	}

	public void onUpdate() {
	}

	private Neighbors getNeighbors(TilePoint coords) {
		Neighbors result = new Neighbors();
		// The point must already have a cell; a type matching none of the six leaves both
		// neighbours as default points.
		byte type = ((Byte) cells.get(coords)).byteValue();

		if (type == horizontalType) {
			result.first.x = coords.x - 1;
			result.first.y = coords.y;

			result.second.x = coords.x + 1;
			result.second.y = coords.y;
		} else if (type == verticalType) {
			result.first.x = coords.x;
			result.first.y = coords.y - 1;

			result.second.x = coords.x;
			result.second.y = coords.y + 1;
		} else if (type == upLeftType) {
			result.first.x = coords.x - 1;
			result.first.y = coords.y;

			result.second.x = coords.x;
			result.second.y = coords.y - 1;
		} else if (type == downLeftType) {
			result.first.x = coords.x - 1;
			result.first.y = coords.y;

			result.second.x = coords.x;
			result.second.y = coords.y + 1;
		} else if (type == upRightType) {
			result.first.x = coords.x + 1;
			result.first.y = coords.y;

			result.second.x = coords.x;
			result.second.y = coords.y - 1;
		} else if (type == downRightType) {
			result.first.x = coords.x + 1;
			result.first.y = coords.y;

			result.second.x = coords.x;
			result.second.y = coords.y + 1;
		}
		return result;
	}

	private int indexOf(TilePoint t) {
		// Vector.indexOf compares with equals, so a copied point finds its stored node.
		return nodes.indexOf(t);
	}

	private class Neighbors {
		public TilePoint first;
		public TilePoint second;

		public Neighbors() {
			first = new TilePoint();
			second = new TilePoint();
		}
	}
}
