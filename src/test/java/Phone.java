import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the MIDlet headless in MicroEmulator and presses keys on the shown screen. */
class Phone {

	static TrainMIDlet midlet;

	static TrainMIDlet start() {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TrainMIDlet"});
		midlet = (TrainMIDlet) MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/** Starts the MIDlet and leaves the splash screen for the main menu. */
	static TrainMIDlet startAtMenu() {
		start();
		waitFor("splash", () -> shown() instanceof SplashScreen);
		press(53);
		waitFor("main menu", () -> shown() instanceof MenuCanvas);
		return midlet;
	}

	static Displayable shown() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Presses and releases a raw key code on the shown screen (a screen may ignore releases). */
	static void press(int keyCode) {
		Displayable screen = shown();
		try {
			screen.getClass().getMethod("keyPressed", int.class).invoke(screen, keyCode);
			for (java.lang.reflect.Method m : screen.getClass().getMethods())
				if (m.getName().equals("keyReleased"))
					m.invoke(screen, keyCode);
		} catch (Exception e) {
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

	static Vector items() {
		return ((MenuCanvas) shown()).items;
	}

	/** Moves the lantern down to the item and opens it. */
	static void choose(String item) {
		MenuCanvas menu = (MenuCanvas) shown();
		assertTrue(item + " in " + menu.items, menu.items.contains(item));
		while (!menu.getItem(menu.getSelected()).equals(item))
			action(Canvas.DOWN);
		action(Canvas.FIRE);
	}

	static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static LevelCanvas engine() {
		return (LevelCanvas) field(midlet, "gameEngine");
	}
}
