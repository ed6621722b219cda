public class TilePoint {
    /**
     * x and y are the coordinates, with -1 meaning unset.
     */
    public int x;
    public int y;

    public TilePoint(TilePoint other) { copyFrom(other); }

    public TilePoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public TilePoint() {
        // The default point fails isValid.
        this.x = -1;
        this.y = -1;
    }

    public boolean isValid() { return x >= 0 && y >= 0; }

    public boolean equals(Object other) {
        if (other == null) return false;
        if (this == other) return true;
        if (!(other instanceof TilePoint)) return false;
        return ((TilePoint)other).x == this.x && ((TilePoint)other).y == this.y;
    }

    /**
     * Matches equals, but points can share a hash once y reaches 255; e.g. (0,255) and (1,0)
     * both give 255.
     */
    public int hashCode() { return x * 255 + y; }

    public void copyFrom(TilePoint other) {
        this.x = other.x;
        this.y = other.y;
    }
}
