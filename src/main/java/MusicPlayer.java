/*
 * Plays MIDI clips from jar resources through one MMAPI Player at a time. Each play request closes
 * the current player, then creates, realizes, prefetches and starts a new one; kind 3 picks the
 * theme and every other kind the boom clip. Nothing plays while Settings reports sound off.
 * Failures are swallowed and leave player null, so the next request simply builds a fresh one.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class MusicPlayer {
    private Player player;
    private volatile boolean playing = true;
    private Player idlePlayer = null;
    private volatile int currentTrack = 0;
    private byte[] bufferA = new byte[0];
    private byte[] bufferC = new byte[0];
    private byte[] bufferB = new byte[0];

    boolean isAvailable() {
        return true;
    }

    boolean isEnabled() {
        return true;
    }

    private synchronized void setPlaying(boolean playing) {
        this.playing = playing;
    }

    void startMusic() {
        setPlaying(true);
        playTrack(3);
    }

    void stopMusic() {
        closePlayer();
        setPlaying(false);
    }

    /**
     * currentTrack is set before loading and falls back to 0 only if the outer block catches; a
     * failed theme load is caught inside and keeps 3.
     */
    private void playTrack(int kind) {
        if (!Settings.isSoundOn()) {
            return;
        }
        try {
            this.currentTrack = kind;
            if (kind == 3) {
                try {
                    playResource("/theme.mid", "audio/midi");
                    System.out.println("1++");
                } catch (Exception e) {
                    System.out.println("-------");
                }
            } else {
                playResource("/boom.mid", "audio/midi");
                System.out.println("2++");
            }
        } catch (Exception e) {
            this.currentTrack = 0;
        }
    }

    void playBoom() {
        playTrack(1);
    }

    /**
     * Kind 2 falls into the else branch of playTrack, so this plays the same boom clip as
     * playBoom.
     */
    void playCrash() {
        playTrack(2);
    }

    void pause() {
        closePlayer();
    }

    void playTheme() {
        playTrack(3);
    }

    void restartTheme() {
        playTrack(3);
    }

    void onEnd() {
    }

    private final void playResource(String audioName, String mimeType) {
        if (this.player != null) {
            closePlayer();
        }
        createPlayer(audioName, mimeType);
        if (this.player == null) {
            return;
        }
        startPlayer();
    }

    private final void startPlayer() {
        try {
            this.player.start();
        } catch (Exception e) {
            System.out.println("--");
        }
    }

    /**
     * stop is guarded so that a failure there still lets deallocate and close release the player;
     * null then marks that no player is held.
     */
    public final void closePlayer() {
        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
        } catch (Exception e) {
        }
        this.player.deallocate();
        this.player.close();
        this.player = null;
    }

    /**
     * Each failing stage releases whatever was built and leaves player null, which playResource
     * checks before starting.
     */
    private final void createPlayer(String audioName, String mimeType) {
        try {
            this.player = Manager.createPlayer(getClass().getResourceAsStream(audioName), mimeType);
        } catch (Exception e) {
            this.player = null;
            System.out.println("--");
            return;
        }
        try {
            this.player.realize();
        } catch (Exception e) {
            this.player.deallocate();
            this.player.close();
            this.player = null;
            return;
        }
        try {
            this.player.prefetch();
        } catch (Exception e) {
            this.player.deallocate();
            this.player.close();
            this.player = null;
        }
    }
}
