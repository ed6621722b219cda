/*
 * Runs one play session on a full-screen MIDP canvas. A background thread in run steps the game
 * about every 200 ms through updateGame, which advances the land map, track, train, build cursor
 * and score bar, then repaints; paint composes the frame in an offscreen buffer through drawFrame.
 * Starting a level always pairs the no-argument resetLevel, which reads the level size and resets
 * the tile window, with resetLevel(int, boolean), which creates the five collaborators once and
 * rebinds them. Public flags such as levelDone, pendingReset, gameOver and the two redraw flags
 * steer the loop into level changes, crash recovery, the ending screens and partial repaints.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LevelCanvas extends Canvas implements Runnable {

    /**
     * Tiles are 18 by 18 pixels; the visible counts and toScreenX and toScreenY divide or multiply
     * by these.
     */
    final int tileHeight = 18;
    final int tileWidth = 18;
    protected int viewHeight;
    protected int viewWidth;
    protected int levelRows;
    protected int levelCols;
    /**
     * Derived in the no-argument resetLevel: a 176-pixel width gives 176 / 18 = 9 columns, and a
     * 220-pixel height gives (220 - 17) / 18 = 11 rows.
     */
    protected int visibleCols;
    protected int visibleRows;
    /**
     * pixelWidth spans only the visible columns, while pixelHeight spans every row of the level.
     */
    protected int pixelWidth;
    protected int pixelHeight;
    /**
     * Tile bounds of the window. viewRight and viewBottom sit visibleCols and visibleRows past the
     * left and top, and isVisibleCell treats both ends as inclusive.
     */
    public int viewLeft;
    public int viewRight;
    public int viewTop;
    public int viewBottom;
    /**
     * Counts ticks modulo frameDelay >> 4; each wrap to zero calls speedUp.
     */
    public int frameCounter = 0;
    public final int anchorFlags = Graphics.TOP | Graphics.LEFT;
    public final int stepSize = 1;
    protected final int borderSize = 10;
    /**
     * Starts at 320 on each level and after a crash, drops by 8 per speedUp down to 160, or is set
     * to 16 by fastForward. The loop uses frameDelay >> 4 as the number of ticks between
     * speed-ups.
     */
    public int frameDelay;
    private final int trainGap = 5;
    private final int maxDelay = 40;
    /**
     * Frames left on the end-of-level stats screen. drawFrame decrements it while levelDone is
     * set, and updateGame advances only once it is at or below zero.
     */
    protected int countdown;
    /**
     * Keeps drawFrame from drawing the stats screen and starting the theme more than once per
     * countdown.
     */
    protected boolean introShown;
    /**
     * Set after a game over that is a win or a new record. updateGame then does nothing, and
     * drawFrame only draws the result screen.
     */
    protected boolean levelEnded;
    /**
     * Lets drawResult draw the shadow and record text once, leaving later frames to redraw only
     * the bobbing image.
     */
    protected boolean resultShown;
    /**
     * Alternates between 0 and 1, so the win image moves one pixel on each frame.
     */
    private int blinkPhase = 0;
    Image resultImage = null;
    Image shadowImage = null;
    private final TrainMIDlet midlet;
    private final Canvas displayCanvas;
    protected final MusicPlayer musicPlayer;
    private final String levelPrefix = "/level.";
    private Image roadImage;
    private Image terminalImage;
    private Image fonImage;
    private Image trainImage;
    public boolean levelDone = false;
    public boolean pendingReset = false;
    public boolean redrawLand = true;
    public boolean redrawRail = true;
    /**
     * Zero-based. It picks the resource "/level." plus the index, and getLevelNumber adds one.
     */
    private byte levelIndex;
    /**
     * Replacing or clearing this reference ends the current loop at its next check.
     */
    private volatile Thread gameThread = null;
    /**
     * Becomes true on the first tick while visible, so a hidden canvas only pauses a game that has
     * already run.
     */
    private boolean started = false;
    private volatile boolean paused = false;
    public boolean gameOver = false;
    protected boolean levelWon;
    protected boolean newRecord;
    /**
     * Levels use indices 0 to 5; finishing index 5 ends the game as a win.
     */
    private final byte totalLevels = 6;
    /**
     * The collaborators are created on the first level start and reused for every later level.
     */
    private LevelRenderer landMap = null;
    private TrackBuilder rail = null;
    private Chain train = null;
    private BuildCursor cursor = null;
    private ScoreBar status = null;
    protected SaveStore progress = null;
    protected GameState saveSlot = null;
    // Offscreen buffer
    private Image backBuffer = Image.createImage(176, 220);

    // ═══════════════════════════════════════════════════════════
    //  CONSTRUCTOR
    // ═══════════════════════════════════════════════════════════
    LevelCanvas(TrainMIDlet midlet, MusicPlayer musicPlayer, Canvas canvas,
                SaveStore saveStore, GameState state, int levelNum) {
        // A missing shadow image is only logged; construction carries on.
        try { shadowImage = Image.createImage("/shadow.png"); }
        catch (Exception e) { System.out.println("Blin"); }
        setFullScreenMode(true);

        this.midlet = midlet;
        this.displayCanvas = canvas;
        this.musicPlayer = musicPlayer;
        this.progress = saveStore;
        this.saveSlot = state;
        // The view size comes from the display canvas passed in, not from this canvas, whose
        // getWidth and getHeight return fixed values.
        this.viewWidth = canvas.getWidth();
        this.viewHeight = canvas.getHeight();
        this.levelIndex = (byte) levelNum;

        // Reads the level size and sets up the tile window first. Images load before
        // resetLevel(int, boolean) because that call hands them to the collaborators it creates.
        resetLevel();
        loadImages();
        // A positive level resumes a save: the slot is pointed at that level and the store fills
        // it, then resetLevel(int, boolean) applies its lives and score after building the level.
        // Level 0 starts fresh with five lives.
        if (levelNum > 0) {
            // Восстановление сохранённого уровня
            state.level = levelNum;
            saveStore.loadLevelState(state);
            resetLevel(levelNum, true);
        } else {
            // Новая игра
            resetLevel(levelNum, false);
            // The train exists by now, created by the call above, so resetTrain sets its lives.
            resetTrain();
        }
    }

    // ═══════════════════════════════════════════════════════════
    //  RESET / RESTART
    // ═══════════════════════════════════════════════════════════
    public void reset() {
        // Restarts from the first level with fresh lives and a cleared score, then starts a new
        // loop thread.
        levelIndex = 0;
        resetLevel();
        resetTrain();
        if (status != null) status.reset();
        resetLevel(0, false);
        startThread();
    }

    /**
     * Continues from a saved level: the slot is loaded for that index, and its lives and score are
     * applied once the level is built.
     */
    public void resetLevel(int levelNum) {
        levelIndex = (byte) levelNum;
        resetLevel();
        saveSlot.level = levelNum;
        progress.loadLevelState(saveSlot);
        resetLevel(levelNum, true);
        startThread();
    }

    /**
     * Clears the outcome flags of the previous level and pauses music, then sizes the window from
     * the level header. Each level start calls it before resetLevel(int, boolean), so the size
     * matches the current levelIndex.
     */
    private void resetLevel() {
        musicPlayer.pause();
        resultImage = null;
        started = false;
        newRecord = false;
        levelDone = false;
        levelEnded = false;
        gameOver = false;
        levelWon = false;
        // For levelIndex 2 the header comes from "/level.2".
        readLevelHeader(levelPrefix + levelIndex);
        visibleCols = viewWidth / tileWidth;
        visibleRows = (viewHeight - tileHeight + 1) / tileHeight;
        // With 9 visible columns pixelWidth is 162.
        pixelWidth = visibleCols * tileWidth;
        pixelHeight = levelRows * tileHeight;
        resetView();
    }

    /**
     * The first two unsigned bytes give columns, then rows, each 0 to 255; the rest of the
     * resource is left for landMap.loadLevel. A read failure becomes an Error, which the callers
     * here do not catch.
     */
    private void readLevelHeader(String path) {
        try {
            InputStream is = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            levelCols = dis.readUnsignedByte();
            levelRows = dis.readUnsignedByte();
            dis.close();
        } catch (IOException e) {
            throw new Error("Error reading Level" + e.getMessage());
        }
    }

    /**
     * A failed read escapes as an Error, since a throw from one catch clause is not handled by its
     * sibling. An Error raised by createImage itself is printed, and the remaining images are
     * skipped.
     */
    private void loadImages() {
        try {
            roadImage = Image.createImage("/road.png");
            terminalImage = Image.createImage("/terminal.png");
            fonImage = Image.createImage("/fon.png");
            trainImage = Image.createImage("/train.png");
        } catch (IOException e) {
            throw new Error("Error reading" + e.getMessage());
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores five lives; does nothing before the train exists.
     */
    private void resetTrain() {
        if (train != null) train.setLives(5);
    }

    // ═══════════════════════════════════════════════════════════
    //  LEVEL INIT
    // ═══════════════════════════════════════════════════════════
    private void resetLevel(int levelNum, boolean loadSave) {
        // On each call the collaborators are bound to this canvas and to each other before the map
        // for "/level." plus levelNum is loaded. The track, train, cursor and score bar are then
        // set up in that order.
        System.gc();
        try {
            System.out.println("starting level ..." + levelNum + " rstr " + loadSave);
            if (landMap == null) {
                System.out.println("creat land ...");
                landMap = new LevelRenderer(trainImage, terminalImage, fonImage);
            }
            if (rail == null) {
                System.out.println("creat rail ...");
                rail = new TrackBuilder(roadImage);
            }
            if (train == null) {
                System.out.println("creat train ...");
                train = new Chain(trainImage, 5);
            }
            if (status == null) {
                status = new ScoreBar(trainImage);
            }
            if (cursor == null) {
                System.out.println("creat curs ...");
                cursor = new BuildCursor(roadImage);
            }
            landMap.setLevel(this);
            rail.init(this, landMap, cursor, train);
            train.bind(this, musicPlayer, rail, landMap);
            status.attach(this, train);
            cursor.init(this, rail, landMap, train, status);
            redrawLand = true;
            redrawRail = true;
            // 320 >> 4 gives a speed-up every 20 ticks at the start of a level.
            frameDelay = 320;
            landMap.loadLevel(levelPrefix + levelNum);
            System.out.println("st land +++");
            rail.buildTrack();
            System.out.println("st rail +++");
            train.reset();
            System.out.println("st train +++");
            // The cursor starts on the land map's buffer graphics rather than on the screen.
            cursor.start(landMap.getBufferGraphics());
            System.out.println("st curs +++");
            status.setBonus();
            System.out.println("st stat +++");
            // Done last, so the saved lives and score replace whatever the resets above left.
            if (loadSave) {
                train.lives = saveSlot.lives;
                status.setValue(saveSlot.score);
                System.out.println("restored stat ---");
            }
        } catch (Error e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles pendingReset within a level. The map and collaborators are kept, and each is told to
     * refresh, rebuild, restart or restore, with the window back at the corner and the speed back
     * at 320.
     */
    private void resetAfterCrash() {
        resetView();
        frameDelay = 320;
        redrawLand = true;
        redrawRail = true;
        landMap.refresh();
        rail.rebuild();
        train.restart();
        cursor.restore();
        status.setBonus();
    }

    /**
     * Returns the window to the top-left corner of the level and forces a full redraw.
     */
    private void resetView() {
        viewLeft = 0;
        viewRight = visibleCols;
        viewTop = 0;
        viewBottom = visibleRows;
        redrawLand = true;
        redrawRail = true;
    }

    // ═══════════════════════════════════════════════════════════
    //  GAME LOGIC
    // ═══════════════════════════════════════════════════════════
    private void updateGame() {
        // One game tick. After a game over, the teardown and high-score check run once, because a
        // win or a record sets levelEnded, which makes later ticks return at once, and a plain
        // loss stops the thread. Otherwise the collaborators update and the level-end and crash
        // flags are handled.
        try {
            if (levelEnded) return;
            if (gameOver) {
                System.out.println("Konez igry");
                // The win bonus is added before the score is read, so it counts toward a record.
                if (levelWon) status.addBonus();
                cursor.clear();
                rail.clear();
                train.clearSegments();
                landMap.reset();
                int oldBest = progress.loadHighScore();
                int currentScore = status.getValue();
                // Only a strictly higher score is a record; a score of 500 against a best of 500
                // is not.
                newRecord = oldBest < currentScore;
                if (newRecord) progress.saveHighScore(currentScore);
                if (levelWon) {
                    resultShown = false;
                    levelEnded = true;
                    musicPlayer.restartTheme();
                } else {
                    musicPlayer.onEnd();
                    if (newRecord) {
                        resultShown = false;
                        levelEnded = true;
                        musicPlayer.restartTheme();
                    } else {
                        // Clearing the thread ends the loop after this tick; the menu gets
                        // gameOver, which is true here.
                        stopThread();
                        midlet.showMenuScreen(gameOver);
                    }
                }
            } else {
                landMap.onUpdate();
                rail.onUpdate();
                if (!levelDone) train.update();
                cursor.update();
                status.onTick();
                // Running out of lives only sets the flag; the teardown happens on the next tick.
                if (train.lives <= 0) gameOver = true;
                if (pendingReset) {
                    resetAfterCrash();
                    pendingReset = false;
                }
                // On the last level, where levelIndex 5 gives 5 + 1 >= 6, the countdown is zeroed
                // and the stats screen is marked shown, so the ending starts on this same tick.
                if (levelDone && levelIndex + 1 >= totalLevels) {
                    introShown = true;
                    countdown = 0;
                }
                if (levelDone && countdown <= 0) {
                    if (levelIndex + 1 < totalLevels) {
                        status.addBonus();
                        // The slot records the index of the level just finished, with its bonus
                        // already in the score, before levelIndex moves on.
                        saveState(saveSlot);
                        progress.saveLevelState(saveSlot);
                        levelIndex++;
                        resetLevel();
                        resetLevel(levelIndex, false);
                    } else {
                        gameOver = true;
                        levelWon = true;
                    }
                    // Cleared so the transition runs once.
                    levelDone = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ═══════════════════════════════════════════════════════════
    //  RENDERING
    // ═══════════════════════════════════════════════════════════
    public void paint(Graphics g) {
        // The buffer keeps its pixels between frames, so layers skipped because their redraw flag
        // is clear still show their earlier content.
        drawFrame(backBuffer.getGraphics());
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void drawFrame(Graphics g) {
        try {
            if (levelEnded) {
                drawResult(g);
                return;
            }
            // The post-decrement runs only while levelDone is set; starting from 40, the check
            // holds for 41 frames, 40 down to 0. The stats are drawn on the first of them, and
            // later frames leave the buffer as it is.
            if (levelDone && countdown-- >= 0) {
                if (!introShown) {
                    drawStats(g, levelIndex, status.getTotal());
                    musicPlayer.playTheme();
                    introShown = true;
                }
                return;
            }
            // In this class the land flag is set on level start, crash reset, resume and
            // scrolling.
            if (redrawLand && landMap != null) {
                landMap.paint(g);
                redrawLand = false;
            }
            // With no lives left, the track, cursor, train and score are not drawn.
            if (train.lives > 0) {
                if (rail != null) {
                    // A flagged redraw passes true to rail.draw once; later frames pass false.
                    if (redrawRail) {
                        rail.draw(g, true);
                        redrawRail = false;
                    } else {
                        rail.draw(g, false);
                    }
                }
                if (cursor != null) cursor.draw(g);
                if (train != null) train.draw(g);
                if (status != null) status.drawScore(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ═══════════════════════════════════════════════════════════
    //  INPUT
    // ═══════════════════════════════════════════════════════════
    void exitLevel() {
        // Ignored while the stats countdown is still running; otherwise the game pauses before the
        // menu is shown.
        if (levelDone && countdown > 0) return;
        if (!paused) pauseGame();
        midlet.showMenuScreen(gameOver);
    }

    public void keyPressed(int keyCode) {
        System.out.println(Integer.toString(keyCode) + "keyCode");
        // Raw key codes 21 and 22 both leave the level; the key is still passed to the cursor
        // below.
        if (keyCode == 22) exitLevel();
        else if (keyCode == 21) exitLevel();

        // Any key press while paused and visible resumes play.
        if (paused && displayCanvas.isShown()) resumeGame();
        // Keys are translated to game actions by the display canvas and tracked as held until
        // keyReleased.
        cursor.setKey(displayCanvas.getGameAction(keyCode), true);
    }

    public void keyReleased(int keyCode) {
        cursor.setKey(displayCanvas.getGameAction(keyCode), false);
    }

    // ═══════════════════════════════════════════════════════════
    //  GAME LOOP
    // ═══════════════════════════════════════════════════════════
    public void run() {
        Thread self = Thread.currentThread();
        try {
            // Runs while this thread is still gameThread; startThread or stopThread ends it by
            // replacing or clearing that field.
            while (self == gameThread) {
                long start = System.currentTimeMillis();
                // While paused, logic and speed-ups stop, but visible frames keep being repainted.
                if (!paused) {
                    if (displayCanvas.isShown()) {
                        if (!started) started = true;
                        updateGame();
                        // At frameDelay 320 the counter wraps every 20 ticks, about four seconds
                        // at 200 ms a tick; at 160 it wraps every 10.
                        frameCounter = (frameCounter + 1) % (frameDelay >> 4);
                        if (frameCounter == 0) speedUp();
                    } else {
                        musicPlayer.restartTheme();
                        if (started) pauseGame();
                    }
                }
                if (displayCanvas.isShown()) {
                    displayCanvas.repaint(0, 0, viewWidth, viewHeight);
                    // serviceRepaints waits for the paint to finish, so its time counts toward the
                    // tick.
                    displayCanvas.serviceRepaints();
                }
                long elapsed = System.currentTimeMillis() - start;
                // Pads each tick to 200 ms: a tick taking 70 ms waits 130 ms on this object's
                // monitor, while slower ticks only yield.
                if (elapsed < 200) {
                    synchronized (this) { this.wait(200 - elapsed); }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException e) {}
    }

    /**
     * Any older loop exits at its next check, since gameThread now names the new thread. Music is
     * stopped and paused, and the game is unpaused.
     */
    public synchronized void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
        musicPlayer.stopMusic();
        musicPlayer.pause();
        if (paused) synchronized (this) { paused = false; }
    }

    /**
     * pauseGame and stopThread call startMusic, while startThread and resumeGame call stopMusic.
     */
    public synchronized void stopThread() {
        gameThread = null;
        musicPlayer.startMusic();
    }

    public void pauseGame() {
        synchronized (this) { paused = true; }
        musicPlayer.startMusic();
    }

    /**
     * Both redraw flags are set, so the first frame after resuming repaints the whole view.
     */
    public void resumeGame() {
        synchronized (this) { paused = false; }
        redrawLand = true;
        redrawRail = true;
        displayCanvas.repaint(0, 0, viewWidth, viewHeight);
        musicPlayer.stopMusic();
    }

    public Canvas getCanvas() { return displayCanvas; }

    /**
     * Setting 16 makes speedUp return early from then on, and the guard skips the body when
     * already at 16. Countdown 40 and a cleared introShown give the next level end its stats
     * screen.
     */
    public void fastForward() {
        if (frameDelay != 16) {
            frameDelay = 16;
            train.updateSteps();
            countdown = 40;
            introShown = false;
        }
    }

    // ═══════════════════════════════════════════════════════════
    //  SAVE / LOAD
    // ═══════════════════════════════════════════════════════════
    public void saveState(GameState state) {
        // Copies the zero-based level, lives and score into the slot; lives are left unchanged
        // when no train exists.
        state.level = levelIndex;
        if (train != null) state.lives = train.lives;
        state.score = status.getValue();
    }

    // ═══════════════════════════════════════════════════════════
    //  GAMEPLAY HELPERS
    // ═══════════════════════════════════════════════════════════
    private void speedUp() {
        // Only speeds up when the train reports ready. Each step is 8, down to 160, so from 320 it
        // takes 20 steps.
        if (!train.isReady()) {
            System.out.println("Net hoda " + frameDelay);
            return;
        }
        if (frameDelay == 16) return;
        frameDelay -= 8;
        if (frameDelay <= 160) frameDelay = 160;
        train.updateSteps();
    }

    /**
     * Grid to pixel: with viewLeft 4, column 6 is drawn at (6 - 4) * 18 = 36.
     */
    public int toScreenX(int gridX) { return (gridX - viewLeft) * tileWidth; }
    public int toScreenY(int gridY) { return (gridY - viewTop) * tileHeight; }

    public boolean isVisible(TilePoint tile) {
        return isVisibleCell(tile.x, tile.y);
    }

    public int getLevelNumber() { return levelIndex + 1; }

    public boolean isVisibleCell(int col, int row) {
        return col >= viewLeft && col <= viewRight
            && row >= viewTop && row <= viewBottom;
    }

    /**
     * lastDir is compared as a column and is near when within one tile of the edge in the
     * direction of travel. For example, viewRight 9, column 8 and direction 1 give 9 - 8 = 1,
     * which counts; direction 0 is never near.
     */
    public boolean nearEdgeX(int lastDir, int currentDir) {
        if (currentDir == 0) return false;
        return currentDir > 0
            ? viewRight - lastDir <= 1
            : lastDir - viewLeft <= 1;
    }

    /**
     * Same rule for rows, against viewTop and viewBottom.
     */
    public boolean nearEdgeY(int lastDir, int currentDir) {
        if (currentDir == 0) return false;
        return currentDir > 0
            ? viewBottom - lastDir <= 1
            : lastDir - viewTop <= 1;
    }

    /**
     * The sign is reversed from a.x - b.x: a at x 2 and b at x 5 give 1, the other way round gives
     * -1, and equal gives 0.
     */
    public int compareByX(TilePoint a, TilePoint b) {
        int diff = a.x - b.x;
        return diff < 0 ? 1 : (diff > 0 ? -1 : 0);
    }

    public int compareByY(TilePoint a, TilePoint b) {
        int diff = a.y - b.y;
        return diff < 0 ? 1 : (diff > 0 ? -1 : 0);
    }

    public void scrollToX(TilePoint tile) {
        // Centres the view on the tile, clamped at 0 only; e.g. x 10 with 9 visible columns
        // gives viewLeft 6 and viewRight 15.
        viewLeft = tile.x - visibleCols / 2;
        if (viewLeft < 0) viewLeft = 0;
        viewRight = viewLeft + visibleCols;
    }

    /**
     * Centres on the row, clamped only at 0: y 8 with 11 visible rows gives viewTop 3 and
     * viewBottom 14.
     */
    public void scrollToY(TilePoint tile) {
        viewTop = tile.y - visibleRows / 2;
        if (viewTop < 0) viewTop = 0;
        viewBottom = viewTop + visibleRows;
    }

    /**
     * Moves the window if both ends stay inside the level, otherwise pins it to the nearer edge.
     * With 20 columns, 9 visible and a window of 10 to 19, a delta of 2 gives right 21, so the
     * window becomes 11 to 20. The map is re-rendered and both layers redrawn.
     */
    public void scrollHorizontal(int delta) {
        int right = viewRight + delta;
        int left = viewLeft + delta;
        if (right <= levelCols && left >= 0) {
            viewLeft += delta;
            viewRight += delta;
        } else if (right > levelCols) {
            viewRight = levelCols;
            viewLeft = viewRight - visibleCols;
        } else if (left < 0) {
            viewLeft = 0;
            viewRight = visibleCols;
        }
        landMap.render();
        redrawLand = true;
        redrawRail = true;
    }

    /**
     * Same as scrollHorizontal for rows, pinning to levelRows or 0.
     */
    public void scrollVertical(int delta) {
        int bottom = viewBottom + delta;
        int top = viewTop + delta;
        if (bottom <= levelRows && top >= 0) {
            viewTop += delta;
            viewBottom += delta;
        } else if (bottom > levelRows) {
            viewBottom = levelRows;
            viewTop = viewBottom - visibleRows;
        } else if (top < 0) {
            viewTop = 0;
            viewBottom = visibleRows;
        }
        landMap.render();
        redrawLand = true;
        redrawRail = true;
    }

    // ═══════════════════════════════════════════════════════════
    //  UI DRAWING
    // ═══════════════════════════════════════════════════════════
    private void drawShadow(Graphics g) {
        // Loads the shadow image on each call and tiles it over the whole canvas. The <= bound
        // adds a partial last tile: a 176-pixel width with 32-pixel tiles draws 6 columns covering
        // 192 pixels.
        Image shadow = null;
        try { shadow = Image.createImage("/shadow.png"); }
        catch (IOException e) { System.out.println("???"); }
        int tw = shadow.getWidth();
        int th = shadow.getHeight();
        int w = displayCanvas.getWidth();
        int h = displayCanvas.getHeight();
        for (int i = 0; i <= w / tw; i++)
            for (int j = 0; j <= h / th; j++)
                g.drawImage(shadow, i * tw, j * th, Graphics.TOP | Graphics.LEFT);
        shadow = null;
    }

    /**
     * Stats screen over a shadow. Labels and numbers are each drawn twice, one pixel apart, first
     * in a darker shade and then in the final colour, to give an edge; the level shows one-based,
     * with the total below it.
     */
    private void drawStats(Graphics g, int level, int total) {
        g.setClip(0, 0, viewWidth, viewHeight);
        drawShadow(g);
        g.setFont(Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0xCFCFFF);
        g.drawString(TrainMIDlet.finishedLevelLabel, viewWidth / 2, viewHeight / 2 - 45,
            Graphics.TOP | Graphics.HCENTER);
        g.drawString(TrainMIDlet.resultLabel, viewWidth / 2, viewHeight / 2 - 5,
            Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFFFFFF);
        g.drawString(TrainMIDlet.finishedLevelLabel, viewWidth / 2, viewHeight / 2 - 44,
            Graphics.TOP | Graphics.HCENTER);
        g.drawString(TrainMIDlet.resultLabel, viewWidth / 2, viewHeight / 2 - 4,
            Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(
            Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(0x0);
        StringBuffer buf = new StringBuffer("");
        buf.append(level + 1);
        g.drawString(buf.toString(), viewWidth / 2 - 1,
            viewHeight / 2 - 21, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFF0000);
        g.drawString(buf.toString(), viewWidth / 2,
            viewHeight / 2 - 22, Graphics.TOP | Graphics.HCENTER);
        buf = null;
        buf = new StringBuffer("");
        buf.append(total);
        g.setColor(0x0);
        g.drawString(buf.toString(), viewWidth / 2 - 1,
            viewHeight / 2 + 20, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x00ff00);
        g.drawString(buf.toString(), viewWidth / 2,
            viewHeight / 2 + 21, Graphics.TOP | Graphics.HCENTER);
        buf = null;
    }

    /**
     * The first call loads the win image only for a win, draws the shadow and, for a record, the
     * record label and score. Later calls redraw just the image, and the kept buffer holds the
     * rest.
     */
    private void drawResult(Graphics g) {
        int imgY = 0;
        int recY = 0;
        // rowy is half the width and serves as the horizontal centre. With height 220, a record
        // puts the image at 55 and the text at 110; without one, the image sits at 110.
        int rowy = viewWidth / 2;
        if (newRecord) {
            imgY = viewHeight / 4;
            recY = viewHeight - viewHeight / 2;
        } else {
            imgY = viewHeight / 2;
        }
        // A loss reaches here only with a record, and moves the text to 20 above the middle, which
        // is 90 for height 220.
        if (!levelWon) recY = viewHeight / 2 - 20;
        if (!resultShown) {
            try {
                if (levelWon) resultImage = Image.createImage("/youwin.png");
                else resultImage = null;
            } catch (IOException e) { resultImage = null; }
            drawShadow(g);
            if (newRecord) {
                g.setFont(Font.getFont(
                    Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.setColor(0xCFCFFF);
                g.drawString(TrainMIDlet.newRecordLabel, rowy, recY,
                    Graphics.TOP | Graphics.HCENTER);
                g.setColor(0xFFFFFF);
                g.drawString(TrainMIDlet.newRecordLabel, rowy - 1, recY - 1,
                    Graphics.TOP | Graphics.HCENTER);
                g.setFont(Font.getFont(
                    Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
                StringBuffer buf = new StringBuffer("");
                buf.append(status.getValue());
                g.setColor(0x0);
                g.drawString(buf.toString(), rowy - 1, recY + 14,
                    Graphics.TOP | Graphics.HCENTER);
                g.setColor(0x00ff00);
                g.drawString(buf.toString(), rowy, recY + 15,
                    Graphics.TOP | Graphics.HCENTER);
                buf = null;
            }
            resultShown = true;
        }
        if (resultImage != null) {
            g.drawImage(resultImage, rowy, imgY + blinkPhase,
                Graphics.VCENTER | Graphics.HCENTER);
            blinkPhase = 1 - blinkPhase;
        }
    }

    /**
     * Fixed sizes; the buffer is 176 by 220, and the view size comes from the display canvas.
     */
    public int getHeight() {
        return 204;
    }

    public int getWidth() {
        return 176;
    }
}
