/*
 * Runs the MIDlet lifecycle around the game. The first startApp call sets a static flag and shows
 * an ad manager screen; later calls go to startMainApp. VSERV_BCI_orgApp_Start_000 builds the
 * labels, music player, save store, game state and menu. VSERV_BCI_orgApp_Start_001 then shows the
 * splash, or re-shows the current screen. startLevel creates one LevelCanvas and reuses it for
 * later levels. The music player and game canvas are chosen at run time by probing for device
 * classes by name.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class TrainMIDlet extends MIDlet {
	
	public MenuCanvas2 menuController;
	
	private m musicPlayer;
	private LevelCanvas gameEngine;
	protected SaveStore dataStore;
	protected GameState levelData;
	
	/**
	 * Filled in startApp with showAt, appId and viewMandatory entries and passed to VservManager.
	 */
	static Hashtable configHashTable;
	/**
	 * Static, so it stays true after the first startApp. Later startApp calls, such as a resume
	 * after pauseApp, go to startMainApp instead.
	 */
	static boolean isStartInstanceRunning;
	
   static String newGameLabel;

   static String  continueLabel;
    
   static String  saveLabel;
    
   static String  loadLabel;
    
   static String  aboutLabel;

   static String  settingsLabel;
    
   static String  highscoreLabel;

   static String  instructionsLabel;

   static String  soundLabel;
    
   static String  vibrationLabel;
    
   static String  onLabel;
    
   static String  offLabel;
    
   static String  doneLabel;
    
   static String  levelLabel;
    
   static String  welcomeText;
    
   static String  creditsText;
    
   static String  topLabel;
    
   static String  finishedLevelLabel;
    
   static String  resultLabel;
    
   static String  newRecordLabel;
    
   static String  backLabel;
	
	/**
	 * Sets the labels and builds the shared objects. VSERV_BCI_orgApp_Start_001 hands
	 * menuController and musicPlayer to the splash screen, so this method has to run before it.
	 */
	public void VSERV_BCI_orgApp_Start_000() {
	
		gameEngine = null;
		dataStore = null;
		levelData = null;
        
    		newGameLabel = "new game";

        	continueLabel = "continue";
			
			saveLabel = "save";
			
			loadLabel = "load level";
			
			aboutLabel =  "about";

			settingsLabel =  "settings";
			
			highscoreLabel =  "highscore";

			instructionsLabel =  "instuctions";

			soundLabel =  "sound ";
			
			vibrationLabel =  "vibration ";
			
			onLabel =  "on";
			
			offLabel =  "off";
			
			doneLabel = "done!";
			
			levelLabel = "level ";
			
			welcomeText = "Welcome to the game! The objective of the game is to build railway from " +
        	"start-station to the end-station so that train, which is moving all the time, will safely reach destination point. \n \n " +
        	"In order to build railway block, you have to use cursor (small square block of red or blue color). When the color of cursor is blue - you can build. " +
        	"When color is red - you can destroy existing block and build another type of block, for instance \n \n " +
        	"To move cursor - use left (for going back) and right (for going forward) keys. To change type of currently built block use up and down keys. " +
        	"The less building blocks and time you will use, the more score poins you will get. Hurry up, and good luck!";
			
			creditsText =  "Train Driver. \n Example Studio 2003 \n www.studio.example";
			
			topLabel =  "top ";
			
			finishedLevelLabel =  "Finished level";
			
			resultLabel =  "Your result";
			
			newRecordLabel =  "NEW RECORD";
			
			backLabel = "Back";
			
			// Created before the menu because MenuCanvas2 takes musicPlayer as an argument.
			musicPlayer = createMusicPlayer();
		
			levelData = new GameState();
			dataStore = new SaveStore();
			menuController = new MenuCanvas2(this, musicPlayer, dataStore);
			
	}
	
	
	 /**
	  * With no current screen this is the first start: a splash screen leads to the menu and the
	  * theme starts. Otherwise the current screen is shown again, and the game resumes if that
	  * screen is the game canvas.
	  */
	 public void VSERV_BCI_orgApp_Start_001(){		 
		 Displayable screen = Display.getDisplay(this).getCurrent();
			if (screen == null) {
				SplashScreen splash = new SplashScreen(this, menuController, musicPlayer);
				Display.getDisplay(this).setCurrent(splash);
				splash.startTheme();
			} else {
				Display.getDisplay(this).setCurrent(screen);
				if (gameEngine != null && screen == gameEngine.getCanvas()) {
					gameEngine.resumeGame();
				}
			}
	 }
	
	
	public void pauseApp() {
		if (gameEngine != null) {
			gameEngine.pauseGame();
		}
	}
	
	public void destroyApp(boolean unconditional) {
		if (gameEngine != null) {
			gameEngine.stopThread();
		}
	}
	
	void showMenuScreen(boolean gameOver) {
		if (gameOver) {
			menuController.removeContinueAndSave();
		} else {
			// gameEngine is used without a null check here, so a call with gameOver false requires
			// that startLevel has already run.
			if (gameEngine.getLevelNumber() > 1) {
				menuController.addSaveItem();
			}
			menuController.resetSelection();
		}
		
		setDisplay(menuController);
	}
	
	/**
	 * Both redraw flags force a full land and rail repaint after the menu has covered the game
	 * canvas.
	 */
	void resumeGame() {
		gameEngine.redrawLand = true;
		gameEngine.redrawRail = true;
		Display.getDisplay(this).setCurrent(gameEngine.getCanvas());
		gameEngine.getCanvas().repaint(0,0,gameEngine.viewWidth, gameEngine.viewHeight);
		gameEngine.musicPlayer.stopMusic();
	}
	
	/**
	 * A canvas is created on every call but used only when the engine does not exist yet. On later
	 * calls, 0 resets the whole game and any other value restarts at that level.
	 */
	void startLevel(int startLevel) {
	
		Canvas canvas = createGameCanvas();
		
		if (gameEngine == null) {
			gameEngine = new LevelCanvas(this, musicPlayer, canvas, dataStore, levelData, startLevel);
			
			((GameScreen)canvas).setEngine(gameEngine);
			System.out.println("1");
			
			gameEngine.startThread();
			
			Display.getDisplay(this).setCurrent(gameEngine.getCanvas());
		} else {
			Display.getDisplay(this).setCurrent(gameEngine.getCanvas());
			
			if (startLevel == 0) {
				gameEngine.reset();
			} else {
				gameEngine.resetLevel(startLevel);
			}
		}
		
		menuController.addContinueItem();
	}
	
	/**
	 * The engine writes into the shared levelData first, then the store persists it. A game must
	 * have been started.
	 */
	void saveLevelData() {
		gameEngine.saveState(levelData);
		dataStore.saveLevelState(levelData);
	}
	
	void showExitAd() {
		destroyApp(false);
		  VSERV_BCI_CLASS_000 vservBCIApp = new VSERV_BCI_CLASS_000(this);
		  vservBCIApp.showAtEnd();
	}
	
	void setDisplay(Displayable canvas) {
		Display.getDisplay(this).setCurrent(canvas);
	}
	
	// Nokia devices get the sound-capable implementation looked up by name
	private m createMusicPlayer() {
		try {
			Class.forName("com.nokia.mid.sound.Sound");
			Class.forName("com.nokia.mid.ui.DeviceControl");
			
			return (m) Class.forName("m").newInstance();
		} catch (Exception e) {
			return new m();
		}
	}
	
	/**
	 * c is loaded by name only when FullCanvas exists. Otherwise FallbackCanvas is used.
	 */
	private Canvas createGameCanvas() {
		try {
			Class.forName("com.nokia.mid.ui.FullCanvas");
			
			return (Canvas) Class.forName("c").newInstance();
		} catch (Exception e) {
			return new FallbackCanvas(TrainMIDlet.backLabel);
		}
	}
	 
	 protected void startMainApp() {
				VSERV_BCI_CLASS_000 vservBCIApp = new VSERV_BCI_CLASS_000(this);
				
				vservBCIApp.showAtStart();			
	}
	 
	 public void constructorMainApp(){
	 }
	 
	    protected void startApp() {
		    						
				if(isStartInstanceRunning == true) {
					startMainApp();
					return;
				}
				
				isStartInstanceRunning = true;
				
				configHashTable = new Hashtable();
				configHashTable.put("showAt","both");
				configHashTable.put("appId","YOUR_APP_ID");
				configHashTable.put("viewMandatory", "true");
				
				VservManager manager = new VservManager(this, configHashTable);					
				manager.showAtStart();
			}
	    
	    
}
