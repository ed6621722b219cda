/*
 * Draws one frame at a time from a horizontal image strip of equal-width frames and cycles through
 * them, never landing below firstFrame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    protected int frameCount;
    protected int currentFrame;
    protected int firstFrame;
    protected Image spriteImage;
    protected int frameWidth;
    protected int frameHeight;

    SpriteSheet(String imageName, int frameWidth, int frameHeight) throws Exception {
        loadImage(imageName);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // A width of 96 with 16-pixel frames gives 6 frames; a partial frame at the right edge is
        // dropped.
        this.frameCount = this.spriteImage.getWidth() / this.frameWidth;
        this.currentFrame = 0;
        this.firstFrame = 0;
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }

    public void drawFrame(Graphics g, int x, int y) {
        // Shifts the strip left and clips to one frame so only currentFrame shows.
        int drawX = x - (this.currentFrame * this.frameWidth);
        // setClip replaces the caller's clip, and it is not restored afterward.
        g.setClip(x, y, this.frameWidth, this.frameHeight);
        g.drawImage(this.spriteImage, drawX, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawAndAdvance(Graphics g, int x, int y) {
        drawFrame(g, x, y);
        this.currentFrame++;
        this.currentFrame %= this.frameCount;
        // With 6 frames and firstFrame 2, frame 5 wraps to 0 and is then lifted to 2.
        if (this.currentFrame < this.firstFrame) {
            this.currentFrame = this.firstFrame;
        }
    }

    private void loadImage(String imageFileName) throws Exception {
        try {
            this.spriteImage = Image.createImage(imageFileName);
        } catch (IOException ex) {
            // An IOException becomes a plain Exception and leaves spriteImage null.
            this.spriteImage = null;
            throw new Exception("ERROR:image for menu is null!");
        }
    }
}
