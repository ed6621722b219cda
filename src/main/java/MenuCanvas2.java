/*
 * Serves as a hub that draws nothing: every menu and text screen is built with this canvas, and
 * whenever it becomes visible showNotify looks for a screen flagged closed and handles it. The
 * checks run in a fixed order (options, done, level select, score, settings, then main), and the
 * first closed screen wins; each handler clears that flag before showing the next screen. Every
 * menu except the main one is rebuilt on each visit, so it reflects the save store and settings at
 * that moment. Items are matched by reference against the label strings on TrainMIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Builds the game's menu screens and reacts when one of them is closed. */
public class MenuCanvas2 extends Canvas {

    protected final TrainMIDlet midlet;
    protected final SaveStore progress;
    protected BitmapFont fontSet;
    protected SpriteSheet lantern;
    protected MenuCanvas mainMenu;
    protected MenuCanvas settingsMenu;
    protected MenuCanvas optionsMenu;
    protected MenuCanvas levelSelectMenu;
    protected MenuCanvas doneMenu;
    protected MenuCanvas scoreMenu;
    protected TextScreen instructionsScreen;
    protected TextScreen aboutScreen;
    protected Image backgroundImage;

    MenuCanvas2(TrainMIDlet midlet, MusicPlayer musicPlayer, SaveStore saveStore) {
        this.progress = saveStore;
        this.midlet = midlet;
        setFullScreenMode(true);
        fontSet = new BitmapFont("/font.png", 14, 12);
        // If either image fails to load, the error is dropped and the menus are built with what
        // loaded.
        try {
            backgroundImage = Image.createImage("/backGnd.png");
            lantern = new SpriteSheet("/fonar.png", 20, 20);
        } catch (Exception e) {}
        buildMainMenu(musicPlayer, saveStore);
    }

    /**
     * Adds continue at the top only once; a repeat call finds it already at index 0.
     */
    public void addContinueItem() {
        if (mainMenu.getItem(0) == TrainMIDlet.continueLabel) return;
        mainMenu.insertItem(TrainMIDlet.continueLabel, 0);
    }

    /**
     * Save goes at index 1, under continue.
     */
    public void addSaveItem() {
        if (mainMenu.getItem(1) == TrainMIDlet.saveLabel) return;
        mainMenu.insertItem(TrainMIDlet.saveLabel, 1);
    }

    /**
     * Index 0 is checked twice because, once continue is removed, save moves up to index 0.
     */
    public void removeContinueAndSave() {
        if (mainMenu.getItem(0) == TrainMIDlet.continueLabel)
            mainMenu.removeItem(0);
        if (mainMenu.getItem(0) == TrainMIDlet.saveLabel)
            mainMenu.removeItem(0);
    }

    public void resetSelection() { mainMenu.setSelected(0); }

    public void paint(Graphics g) {}

    /**
     * Runs on each return to this canvas; with nothing closed, the main menu is shown again.
     */
    public void showNotify() {
        if (optionsMenu != null && optionsMenu.closed) applyOption();
        else if (doneMenu != null && doneMenu.closed) closeDoneMenu();
        else if (levelSelectMenu != null && levelSelectMenu.closed) startSelectedLevel();
        else if (scoreMenu != null && scoreMenu.closed) closeScoreMenu();
        else if (settingsMenu != null && settingsMenu.closed) showOptions();
        else if (mainMenu.closed) handleSelection();
        else midlet.setDisplay(mainMenu);
    }

    public void hideNotify() {}
    public void keyPressed(int keyCode) {}
    public void keyReleased(int keyCode) {}

    // ── Обработка выбора пунктов ──────────────────────────────

    private void handleSelection() {
        // Clears the closed flag first. Cancelling the main menu calls showExitAd, and an
        // unmatched item just shows the main menu again.
        mainMenu.closed = false;
        if (mainMenu.cancelled) {
            mainMenu.cancelled = false;
            midlet.showExitAd();
            return;
        }
        String sel = mainMenu.getItem(mainMenu.getSelected());
        if (sel == TrainMIDlet.newGameLabel)      { midlet.startLevel(0); return; }
        if (sel == TrainMIDlet.loadLabel)          { buildLevelSelect(); midlet.setDisplay(levelSelectMenu); return; }
        if (sel == TrainMIDlet.settingsLabel)      { buildSettingsMenu(); midlet.setDisplay(settingsMenu); return; }
        if (sel == TrainMIDlet.highscoreLabel)     { buildScoreMenu(); midlet.setDisplay(scoreMenu); return; }
        if (sel == TrainMIDlet.instructionsLabel)  { buildInstructions(); midlet.setDisplay(instructionsScreen); return; }
        if (sel == TrainMIDlet.aboutLabel)         { buildAbout(); midlet.setDisplay(aboutScreen); return; }
        if (sel == TrainMIDlet.continueLabel)      { midlet.resumeGame(); return; }
        // The done menu is built before saving and shown after.
        if (sel == TrainMIDlet.saveLabel)          { buildDoneMenu(); midlet.saveLevelData(); midlet.setDisplay(doneMenu); return; }
        midlet.setDisplay(mainMenu);
    }

    private void showOptions() {
        settingsMenu.closed = false;
        // Cancelling settings returns to the main menu; otherwise the on/off choice is built for
        // the selected setting.
        if (settingsMenu.cancelled) { mainMenu.cancelled = false; midlet.setDisplay(mainMenu); return; }
        buildOptionsMenu();
        midlet.setDisplay(optionsMenu);
    }

    private void closeDoneMenu() { doneMenu.closed = false; midlet.setDisplay(mainMenu); }

    private void startSelectedLevel() {
        // Cancelling returns to the main menu. Otherwise the item position goes straight to
        // startLevel, so the third item, labelled with 3, starts index 2.
        if (levelSelectMenu.cancelled && levelSelectMenu.closed) {
            mainMenu.cancelled = false; levelSelectMenu.cancelled = false; levelSelectMenu.closed = false;
            midlet.setDisplay(mainMenu); return;
        }
        levelSelectMenu.closed = false;
        midlet.startLevel(levelSelectMenu.getSelected());
    }
    private void closeScoreMenu() { scoreMenu.closed = false; midlet.setDisplay(mainMenu); }
    private void applyOption() {
        optionsMenu.closed = false;
        // Cancelling the choice goes back to a rebuilt settings menu without changing anything.
        if (optionsMenu.cancelled) { optionsMenu.cancelled = false; buildSettingsMenu(); midlet.setDisplay(settingsMenu); return; }
        // The first option, onLabel, means true. Settings index 0 selects sound; any other index
        // selects vibro. The settings menu is rebuilt so its label shows the new value.
        boolean choice = optionsMenu.getSelected() == 0;
        if (settingsMenu.getSelected() == 0) Settings.setSoundOn(choice);
        else Settings.setVibroOn(choice);
        settingsMenu.closed = false; buildSettingsMenu(); midlet.setDisplay(settingsMenu);
    }

    /**
     * Load appears only with saved levels, settings only when music is available or enabled, and
     * the high score also needs a score above 0. With all of them present, the order is new game,
     * load, settings, high score, instructions, about.
     */
    private void buildMainMenu(MusicPlayer musicPlayer, SaveStore progress) {
        mainMenu = new MenuCanvas(fontSet, backgroundImage, lantern, this, midlet);
        mainMenu.addItem(midlet.newGameLabel);
        if (progress.getLevelCount() > 0) mainMenu.addItem(midlet.loadLabel);
        if (musicPlayer.isAvailable() || musicPlayer.isEnabled()) {
            mainMenu.addItem(midlet.settingsLabel);
            if (progress.loadHighScore() > 0) mainMenu.addItem(midlet.highscoreLabel);
        }
        mainMenu.addItem(midlet.instructionsLabel);
        mainMenu.addItem(midlet.aboutLabel);
        mainMenu.setSelected(0);
    }

    /**
     * Holds one item: the sound label followed by its current on or off label.
     */
    private void buildSettingsMenu() {
        if (settingsMenu != null) settingsMenu = null;
        settingsMenu = new MenuCanvas(fontSet, backgroundImage, lantern, this, midlet);
        settingsMenu.addItem(midlet.soundLabel + labelFor(Settings.isSoundOn()));
        settingsMenu.setSelected(0);
    }

    private void buildOptionsMenu() {
        if (optionsMenu != null) optionsMenu = null;
        optionsMenu = new MenuCanvas(fontSet, backgroundImage, lantern, this, midlet);
        optionsMenu.addItem(midlet.onLabel);
        optionsMenu.addItem(midlet.offLabel);
        optionsMenu.setSelected(0);
    }

    /**
     * One item per saved level, numbered from 1.
     */
    private void buildLevelSelect() {
        if (levelSelectMenu != null) levelSelectMenu = null;
        levelSelectMenu = new MenuCanvas(fontSet, backgroundImage, lantern, this, midlet);
        int total = progress.getLevelCount();
        for (int i = 1; i <= total; i++)
            levelSelectMenu.addItem(midlet.levelLabel + i);
        levelSelectMenu.setSelected(0);
    }

    private void buildInstructions() {
        if (instructionsScreen != null) instructionsScreen = null;
        instructionsScreen = new TextScreen(backgroundImage, this, midlet);
        instructionsScreen.setText(midlet.welcomeText);
    }

    private void buildAbout() {
        if (aboutScreen != null) aboutScreen = null;
        aboutScreen = new TextScreen(backgroundImage, this, midlet);
        aboutScreen.setText(midlet.creditsText);
    }

    private void buildDoneMenu() {
        if (doneMenu != null) doneMenu = null;
        doneMenu = new MenuCanvas(fontSet, backgroundImage, lantern, this, midlet);
        doneMenu.addItem(midlet.doneLabel);
    }

    private void buildScoreMenu() {
        if (scoreMenu != null) scoreMenu = null;
        scoreMenu = new MenuCanvas(fontSet, backgroundImage, lantern, this, midlet);
        // A single item showing the best score from the store.
        scoreMenu.addItem(midlet.topLabel + progress.loadHighScore());
    }

    private String labelFor(boolean flag) {
        return flag ? midlet.onLabel : midlet.offLabel;
    }
}
