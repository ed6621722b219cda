/*
 * Saves and restores level, lives and score as three big-endian ints, and restore reads them back
 * in the same order that save writes them, logging each value.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameState {
    public int level;
    public int lives;
    public int score;

    public void restore(DataInputStream d) throws IOException {
        System.out.println("restoring ....");
        level = d.readInt();
        System.out.println("level = " + level);
        lives = d.readInt();
        System.out.println("lives = " + lives);
        score = d.readInt();
        System.out.println("toScore = " + score);
    }

    public void save(DataOutputStream d) throws IOException {
        // A null stream is logged and nothing is written.
        if (d == null) {
            System.out.println("NULL!!");
            return;
        }
        d.writeInt(level);
        d.writeInt(lives);
        d.writeInt(score);
        d.flush();
    }
}
