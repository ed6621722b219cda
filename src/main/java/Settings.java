/** The options chosen in the settings menu, for the whole game. */
public class Settings {
    private static boolean soundOn = true;
    private static boolean vibroOn = true;

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
    }

    public static void setVibroOn(boolean on) {
        vibroOn = on;
    }
}
