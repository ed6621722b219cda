import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the MIDlet headless in MicroEmulator and presses keys on the shown screen. */
class Phone {

	static TrainMIDlet midlet;

	static void start() {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TrainMIDlet"});
		midlet = (TrainMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the MIDlet and leaves the splash screen for the main menu. */
	static void startAtMenu() {
		start();
		waitFor("splash", () -> shown() instanceof SplashScreen);
		press(53);
		waitFor("main menu", () -> shown() instanceof MenuCanvas);
	}

	static Displayable shown() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Presses and releases a raw key code, as the phone's keypad does, and waits until the screen took it. */
	static void press(int keyCode) {
		DisplayAccess keypad = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		keypad.keyPressed(keyCode);
		keypad.keyReleased(keyCode);
		CountDownLatch handled = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(handled::countDown);
		try {
			assertTrue("key handled", handled.await(30, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void action(int gameAction) {
		press(((Canvas) shown()).getKeyCode(gameAction));
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 90000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			pause(50);
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The items of the shown menu; none when no menu is shown. */
	static Vector items() {
		return shown() instanceof MenuCanvas ? ((MenuCanvas) shown()).items : new Vector();
	}

	/** Waits for a menu with the item, moves the lantern down to it and opens it. */
	static void choose(String item) {
		waitFor("a menu with " + item, () -> items().contains(item));
		MenuCanvas menu = (MenuCanvas) shown();
		while (!menu.getItem(menu.getSelected()).equals(item))
			action(Canvas.DOWN);
		action(Canvas.FIRE);
		waitFor("the menu to close", () -> shown() != menu);
	}

	/** Reads a field of the owner's class or of a superclass. */
	static Object field(Object owner, String name) {
		for (Class type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	static LevelCanvas engine() {
		return (LevelCanvas) field(midlet, "gameEngine");
	}

	/** A part of the running level: "rail", "train", "cursor", "status", "landMap". */
	static Object part(String name) {
		return field(engine(), name);
	}

	static void waitForGame(int level) {
		waitFor("level " + level, () -> engine() != null && shown() == engine().getCanvas()
				&& engine().getLevelNumber() == level);
	}

	/** The level, lives and score of the level being played. */
	static GameState state() {
		GameState state = new GameState();
		engine().saveState(state);
		return state;
	}

	static TilePoint cursorCell() {
		return (TilePoint) field(part("cursor"), "cursor");
	}

	/** Moves the build cursor and waits for the game's next update to take the move. */
	static void step(int gameAction) {
		action(gameAction);
		waitFor("cursor move", () -> cursorCell().equals(field(part("cursor"), "probe")));
	}

	/** Picks the block type with UP, then FIRE on the cursor's cell. */
	static void lay(int type) {
		while (((Byte) field(part("cursor"), "rotation")).intValue() != type)
			action(Canvas.UP);
		action(Canvas.FIRE);
	}

	/** Lays blocks of these types one after the other, each followed by RIGHT. */
	static void build(int... types) {
		for (int type : types) {
			lay(type);
			step(Canvas.RIGHT);
		}
	}

	static void storeLevel(int level, int lives, int score) {
		GameState state = new GameState();
		state.level = level;
		state.lives = lives;
		state.score = score;
		midlet.dataStore.saveLevelState(state);
	}

	/** Runs the MIDlet's set-up again, as the phone's next start would: the menu is built from the store. */
	static void restartMenu() {
		midlet.VSERV_BCI_orgApp_Start_000();
		midlet.setDisplay(midlet.menuController);
		waitFor("main menu", () -> shown() == midlet.menuController.mainMenu);
	}
}
