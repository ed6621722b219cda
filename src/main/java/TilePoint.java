// ═══════════════════════════════════════════════════════════════
//  УТИЛИТЫ
// ═══════════════════════════════════════════════════════════════

public class TilePoint {
    /**
     * row and col are the coordinates, with -1 meaning unset.
     */
    public int row;
    public int col;

    public TilePoint(TilePoint other) { copyFrom(other); }

    public TilePoint(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public TilePoint() {
        // The default point fails isValid.
        this.row = -1;
        this.col = -1;
    }

    public boolean isValid() { return row >= 0 && col >= 0; }

    public boolean equals(Object other) {
        if (other == null) return false;
        if (this == other) return true;
        if (!(other instanceof TilePoint)) return false;
        return ((TilePoint)other).row == this.row && ((TilePoint)other).col == this.col;
    }

    /**
     * Matches equals, but points can share a hash once col reaches 255; e.g. (0,255) and (1,0)
     * both give 255.
     */
    public int hashCode() { return row * 255 + col; }

    public void copyFrom(TilePoint other) {
        this.row = other.row;
        this.col = other.col;
    }
}
