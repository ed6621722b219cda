/*
 * Drives a three-piece chain along a tile track. reset builds the lead, mid and tail pieces at the
 * level start, update counts down a start delay and then moves every piece once per step cycle,
 * and draw paints them. bind must run first, because reset, restart and updateSteps read the board
 * and provider it stores. Pieces read the shared crash counter, stopped flag, delay and board back
 * through the static accessors. After a crash, update hands over to finishMove, which plays the
 * crash sound once, waits for the crash frames, then takes a life and flags the board for a reset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Chain {
    final int origin = 0;
    final int delta = 1;
    int pixelStepX;
    int pixelStepY;
    boolean crashed;
    private LevelCanvas board;
    private TrackBuilder mover;
    private LevelRenderer provider;
    protected MusicPlayer music;
    private int variant;
    public int lives;
    private int delayTicks;
    /**
     * The number of ticks update waits before the pieces move; isReady turns true only when this
     * countdown reaches 0.
     */
    final int resetDelay = 70;
    private Image spriteSheet = null;
    private Segment leadPiece = null;
    private Segment midPiece = null;
    private Segment tailPiece = null;
    private boolean stopped;
    /**
     * takeCrashCounter hands this out with post-decrement, and it is zeroed just before the pieces
     * are built or reset. So the lead, mid and tail pieces get crash counters 0, -1 and -2, which
     * staggers their crash frames.
     */
    private int crashCounter;

    Chain(Image spriteSheet, int variant) {
        this.spriteSheet = spriteSheet;
        this.variant = variant;
    }

    public void bind(LevelCanvas canvas, MusicPlayer music, TrackBuilder mover, LevelRenderer provider) {
        this.board = canvas;
        this.mover = mover;
        this.music = music;
        this.provider = provider;
    }

    public void reset() {
        this.delayTicks = this.resetDelay;
        updateSteps();
        this.board.frameCounter = 0;
        this.crashed = false;
        this.stopped = false;
        this.crashCounter = 0;
        this.leadPiece = null;
        this.midPiece = null;
        this.tailPiece = null;
        TilePoint initial = this.provider.getStart();
        int x = initial.x;
        int y = initial.y;
        // The lead starts two cells ahead of the tail along x and is the only kind 1 piece; the
        // two kind 0 pieces follow it.
        this.leadPiece = new Segment(this, new TilePoint(x + 2, y), 1, this.mover, 0);
        this.midPiece = new Segment(this, new TilePoint(x + 1, y), 0, this.mover, 0);
        this.tailPiece = new Segment(this, new TilePoint(x, y), 0, this.mover, 0);
    }

    /**
     * Reuses the pieces that reset built, so reset must have run once. Each piece restores its
     * saved start and target cells, and zeroing crashCounter first hands them 0, -1 and -2 again.
     */
    public void restart() {
        this.delayTicks = this.resetDelay;
        updateSteps();
        this.board.frameCounter = 0;
        this.crashed = false;
        this.stopped = false;
        this.crashCounter = 0;
        this.leadPiece.reset();
        this.midPiece.reset();
        this.tailPiece.reset();
    }

    public void setLives(int remaining) {
        this.lives = remaining;
    }

    /**
     * When the countdown drops from 1 to 0, the frame counter is zeroed so the first step cycle
     * starts on frame 0.
     */
    public void update() {
        if (this.delayTicks > 1) {
            this.delayTicks--;
        } else {
            if (this.delayTicks == 1) {
                this.delayTicks--;
                this.board.frameCounter = 0;
            }
            if (this.crashed) {
                finishMove();
            } else if (this.board.frameCounter == (this.board.frameDelay >> 4) - 1) {
                // The lead moves first, then each follower takes its leader's already updated
                // position as its next target, so the order lead, mid, tail matters.
                this.leadPiece.move(this.midPiece, this.mover, this.provider);
                this.midPiece.move(this.leadPiece, this.mover, this.provider);
                this.tailPiece.move(this.midPiece, this.mover, this.provider);
            }
        }
    }

    public boolean isReady() {
        return this.delayTicks == 0;
    }

    public void draw(Graphics g) {
        if (this.leadPiece != null) {
            this.leadPiece.draw(g, this.board, this.spriteSheet);
        }
        if (this.midPiece != null) {
            this.midPiece.draw(g, this.board, this.spriteSheet);
        }
        if (this.tailPiece != null) {
            this.tailPiece.draw(g, this.board, this.spriteSheet);
        }
    }

    /**
     * Steps are in eighths of a pixel per frame, and frameDelay must be at least 16 or the divisor
     * is zero. With tileWidth 16 and frameDelay 64 the step is 128 / 4 = 32, so frame 2 shifts a
     * piece 2 * 32 >> 3 = 8 pixels, half a tile.
     */
    public void updateSteps() {
        this.pixelStepX = (this.board.tileWidth << 3) / (this.board.frameDelay >> 4);
        this.pixelStepY = (this.board.tileHeight << 3) / (this.board.frameDelay >> 4);
    }

    /**
     * Index 1 is the lead, 2 the mid, and any other value the tail; the piece's own point object
     * is returned.
     */
    public TilePoint getSegmentPosition(int index) {
        switch (index) {
            case 1:
                return this.leadPiece.getPosition();
            case 2:
                return this.midPiece.getPosition();
            default:
                return this.tailPiece.getPosition();
        }
    }

    public TilePoint getSegmentTarget(int index) {
        switch (index) {
            case 1:
                return this.leadPiece.getTarget();
            case 2:
                return this.midPiece.getTarget();
            default:
                return this.tailPiece.getTarget();
        }
    }

    /**
     * update, restart and the getters dereference the pieces, so reset must run before any of them
     * is used again.
     */
    public void clearSegments() {
        this.leadPiece = null;
        this.midPiece = null;
        this.tailPiece = null;
    }

    private void finishMove() {
        if (!this.stopped) {
            this.music.playBoom();
            this.music.onEnd();
        }
        // Waits until every piece has shown its crash frames, because draw raises crashCount while
        // stopped. Only then is a life taken and a reset requested.
        if (this.leadPiece.crashCount < 2 || this.midPiece.crashCount < 2 || this.tailPiece.crashCount < 2) {
            this.stopped = true;
            return;
        }
        this.lives--;
        this.board.pendingReset = true;
    }

    static int takeCrashCounter(Chain co) {
        return co.crashCounter--;
    }

    static boolean isStopped(Chain co) {
        return co.stopped;
    }

    static int getDelayTicks(Chain co) {
        return co.delayTicks;
    }

    static LevelCanvas getBoard(Chain co) {
        return co.board;
    }

    static TrackBuilder getMover(Chain ch) {
        return ch.mover;
    }
}
