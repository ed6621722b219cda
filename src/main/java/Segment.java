/*
 * Holds one chain piece's current cell and the cell it is heading to, and moves and draws it. For
 * followers (kind 0), move steps into the target and takes the leader's position as the next
 * target. For the lead (kind 1), move asks the track builder for the next cell, flags a crash on
 * the owning Chain when that cell is invalid, absent or unlinked, and flags the level done on a
 * goal cell. draw slides the sprite between the two cells using the owner's pixel steps, and
 * updateFrame fits the frame to the road type under the piece.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Segment {
    private TilePoint position;
    private TilePoint target;
    /**
     * The start cell and first target are saved by the constructor, so reset restores them without
     * asking the track builder again.
     */
    private int initX;
    private int initY;
    private int targetX;
    private int targetY;
    private int kind;
    private int frame;
    private int animTimer;
    public int crashCount;
    private final Chain owner;

    Segment(Chain chain, TilePoint tilePoint, int kind, TrackBuilder mover, int frame) {
        this.owner = chain;
        this.position = null;
        this.target = null;
        this.crashCount = Chain.takeCrashCounter(chain);
        this.frame = frame;
        // For frames 6 to 9, draw counts this down 2, 1, 0, calls updateFrame on the third draw,
        // then restarts it at 2.
        this.animTimer = 2;
        this.kind = kind;
        this.position = new TilePoint();
        this.target = new TilePoint();
        this.position.copyFrom(tilePoint);
        this.target.copyFrom(mover.nextCell(this.position, true));
        this.initX = this.position.x;
        this.initY = this.position.y;
        this.targetX = this.target.x;
        this.targetY = this.target.y;
    }

    public void reset() {
        this.crashCount = Chain.takeCrashCounter(this.owner);
        this.frame = 0;
        this.position.x = this.initX;
        this.position.y = this.initY;
        this.target.x = this.targetX;
        this.target.y = this.targetY;
    }

    /**
     * prev is only read by followers. The lead checks its target before moving, so a crash leaves
     * it on its last good cell.
     */
    public void move(Segment prev, TrackBuilder mover, LevelRenderer provider) {
        if (this.kind == 0) {
            this.position.copyFrom(this.target);
            this.target.copyFrom(prev.position);
        } else if (!this.target.isValid()) {
            this.owner.crashed = true;
        } else {
            this.position.copyFrom(this.target);
            this.target.copyFrom(mover.nextCell(this.position, true));
            // A crash is flagged when the new target isn't a track cell or isn't linked to the
            // cell just entered; the piece has still moved this step.
            if (!mover.hasCell(this.target) || !mover.areLinked(this.position, this.target)) {
                this.owner.crashed = true;
            }
            if (provider.isGoal(this.position)) {
                Chain.getBoard(this.owner).levelDone = true;
            }
        }
        updateFrame();
    }

    public void draw(Graphics g, LevelCanvas board, Image img) {
        // Example: the tail starts at -2, so draws while stopped raise it to -1, 0, 1 and 2. It
        // shows crash column 24 at 1 and column 25 at 2, then is hidden; the lead does the same
        // two draws earlier.
        if (this.crashCount >= 2) {
            return;
        }
        if (Chain.isStopped(this.owner)) {
            this.crashCount++;
        }
        // Visibility is tested on the target cell, while drawing starts from the position cell.
        if (!board.isVisible(this.target)) {
            return;
        }
        int screenX = board.toScreenX(this.position.x);
        int screenY = board.toScreenY(this.position.y);
        if (!Chain.isStopped(this.owner) && Chain.getDelayTicks(this.owner) <= 0) {
            int dx = board.compareByX(this.position, this.target);
            int dy = board.compareByY(this.position, this.target);
            // The offset grows with frameCounter, in eighths of a pixel shifted back to whole
            // pixels, and dx and dy from the board's comparisons scale it along each axis.
            screenX += dx * (board.frameCounter * this.owner.pixelStepX >> 3);
            screenY += dy * (board.frameCounter * this.owner.pixelStepY >> 3);
        }
        int animOffset = 0;
        // The counter was raised above, so its counts 1 and 2 show the crash columns.
        if (Chain.isStopped(this.owner) && this.crashCount >= 1) {
            animOffset = board.tileWidth * (23 + this.crashCount);
        } else if (this.kind == 1 && this.frame <= 5) {
            // Lead frames 0 to 5 pick columns 0 to 11, two per frame, alternating on frameCounter
            // parity; frame 3 on an odd counter gives column 7.
            animOffset = board.tileWidth * (this.frame * 2 + board.frameCounter % 2);
        } else if (this.kind == 1) {
            // Frames 6 to 9 give columns 12 to 15, and updateFrame advances them every third draw.
            animOffset = board.tileWidth * (12 + this.frame - 6);
            if (this.animTimer-- == 0) {
                this.animTimer = 2;
                updateFrame();
            }
        } else if (this.kind == 0 && this.frame <= 5) {
            // Follower frames 0 to 5 share columns 16 to 21 in pairs, so frames 4 and 5 both use
            // columns 20 and 21.
            animOffset = board.tileWidth * (16 + (this.frame / 2) * 2 + board.frameCounter % 2);
        } else if (this.kind == 0) {
            // Frames 6 and 7 use column 22, and frames 8 and 9 use column 23.
            animOffset = board.tileWidth * (22 + (this.frame - 6) / 2);
            if (this.animTimer-- == 0) {
                this.animTimer = 2;
                updateFrame();
            }
        }
        g.setClip(screenX, screenY, board.tileWidth, board.tileHeight);
        // The strip is shifted left so the chosen column lands in the clip.
        g.drawImage(img, screenX - animOffset, screenY, Graphics.TOP | Graphics.LEFT);
    }

    // Picks the animation frame that fits the road piece under this segment
    private void updateFrame() {
        if (!this.position.isValid()) {
            return;
        }
        // Road types 0 and 1 settle the in-between frames 6 to 9 into a resting frame and leave
        // frames 0 to 5 alone. Types 2 to 5 turn a resting frame into an in-between one, and an
        // in-between one back into a resting one. Example on type 2: frame 0 becomes 6, and the
        // next call, still on type 2, turns 6 into 2. Any other type throws an Error.
        switch (Chain.getMover(this.owner).typeAt(this.position)) {
            case 0:
                switch (this.frame) {
                    case 6:
                        this.frame = 0;
                        break;
                    case 7:
                        this.frame = 1;
                        break;
                    case 8:
                        this.frame = 0;
                        break;
                    case 9:
                        this.frame = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (this.frame) {
                    case 6:
                        this.frame = 2;
                        break;
                    case 7:
                        this.frame = 3;
                        break;
                    case 8:
                        this.frame = 5;
                        break;
                    case 9:
                        this.frame = 4;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                if (this.frame <= 1) {
                    this.frame = 6;
                    break;
                }
                if (this.frame <= 5) {
                    this.frame = 7;
                    break;
                }
                if (this.frame == 6) {
                    this.frame = 2;
                    break;
                }
                this.frame = 1;
                break;
            case 3:
                if (this.frame <= 1) {
                    this.frame = 8;
                    break;
                }
                if (this.frame <= 5) {
                    this.frame = 9;
                    break;
                }
                if (this.frame == 8) {
                    this.frame = 5;
                    break;
                }
                this.frame = 1;
                break;
            case 4:
                if (this.frame <= 1) {
                    this.frame = 9;
                    break;
                }
                if (this.frame <= 5) {
                    this.frame = 8;
                    break;
                }
                if (this.frame == 9) {
                    this.frame = 4;
                    break;
                }
                this.frame = 0;
                break;
            case 5:
                if (this.frame <= 1) {
                    this.frame = 7;
                    break;
                }
                if (this.frame <= 5) {
                    this.frame = 6;
                    break;
                }
                if (this.frame == 7) {
                    this.frame = 3;
                    break;
                }
                this.frame = 0;
                break;
            default:
                throw new Error("Unhandled road type");
        }
    }

    public TilePoint getPosition() {
        return this.position;
    }

    public TilePoint getTarget() {
        return this.target;
    }
}
