import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// board to display level number, lives number and score
// at the bottom of the screen
public class ScoreBar {

	// set to display
	private Image iconStrip;
	/**
	 * setBonus sets bonus to bonusStart, decay lowers it by bonusDecay for each built block, and
	 * addBonus adds it to score.
	 */
	final int bonusStart = 10000; // value on level start
	final int bonusDecay = 5; // will be decayed during drive
	final int scoreUnit = 1;
	
	private Chain chain;
	private LevelCanvas levelCanvas;
	
	private int score;
	protected int bonus;
	
	public ScoreBar(Image blocks) {
		
		this.iconStrip = blocks;
	}
	
	public void attach(LevelCanvas levelCanvas, Chain chain) {
		this.levelCanvas = levelCanvas;
		this.chain = chain;
	}
	
	public void drawScore(Graphics g) {
		
		// nothing to draw without the icon strip
		if (iconStrip == null)
			return;
		
		StringBuffer score = new StringBuffer("");
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		
		g.setColor(0);
		g.setFont(font);

		g.setClip(0, levelCanvas.viewHeight - levelCanvas.tileHeight - 1, levelCanvas.viewWidth, levelCanvas.viewHeight);
		
		g.fillRect(0, levelCanvas.viewHeight - levelCanvas.tileHeight - 1,
				levelCanvas.viewWidth, levelCanvas.viewHeight);
	    
		// screen fields
		int x1 = (((levelCanvas.viewWidth>>1) - levelCanvas.tileWidth * 4) + levelCanvas.tileWidth) >> 1;
		int y1 = levelCanvas.viewHeight - levelCanvas.tileHeight - 1; // common Y for all fields

		// level number
		score.append(':');
		score.append(levelCanvas.getLevelNumber());
		
		g.setClip(x1, y1, levelCanvas.tileWidth, levelCanvas.tileHeight);
		// The strip offset picks the icon: tile 34 for the level here, tile 2 for lives and tile
		// 32 (tileWidth<<5) for the bonus.
		g.drawImage(iconStrip,x1 - 34 * levelCanvas.tileWidth, y1, Graphics.TOP | Graphics.LEFT); // compensate pos
		
		g.setClip(0, levelCanvas.viewHeight - levelCanvas.tileHeight - 1, 
				levelCanvas.viewWidth, levelCanvas.viewHeight);
		
		
		g.setColor(0x00f0f0f0);
		g.drawString(score.toString(), x1 + levelCanvas.tileWidth + 2,
				levelCanvas.viewHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
	
		score = new StringBuffer("");
		
		// lives
		score.append(':');
		score.append(chain.lives);
		
		x1 += levelCanvas.tileWidth * 2 + 2;
		g.setClip(x1, y1, levelCanvas.tileWidth, levelCanvas.tileHeight);
		g.drawImage(iconStrip,x1 - (levelCanvas.tileWidth<<1), y1, Graphics.TOP | Graphics.LEFT);
		
		g.setClip(0, levelCanvas.viewHeight - levelCanvas.tileHeight - 1, 
				levelCanvas.viewWidth, levelCanvas.viewHeight);
		
		g.setColor(0x00f0f0f0);
		g.drawString(score.toString(), x1 + levelCanvas.tileWidth + 2,
				levelCanvas.viewHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		
		// bonus
		score = new StringBuffer("");
		
		x1 += levelCanvas.tileWidth * 2 + 2;
		g.setClip(x1, y1, levelCanvas.tileWidth, levelCanvas.tileHeight);
		g.drawImage(iconStrip, x1 - (levelCanvas.tileWidth<<5), y1, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, levelCanvas.viewHeight - levelCanvas.tileHeight - 1, 
				levelCanvas.viewWidth, levelCanvas.viewHeight);
		
		score.append(':');
		score.append(this.score + this.bonus);
		
		g.drawString(score.toString(), x1 + levelCanvas.tileWidth + 2,
				levelCanvas.viewHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
	}
	
	public void onTick() {

		// Bonus drops by one only on frame frameDelay/16 - 1, and only while bonus > 0 and
		// stepSize differs from frameDelay/16. With frameDelay 64 that is frame 3.
		if (levelCanvas.frameCounter == (levelCanvas.frameDelay >> 4) - 1 && bonus > 0) {
				
			if (levelCanvas.stepSize != ((levelCanvas.frameDelay >> 4))) bonus--;
			
		}
	}
	
	public void onPause() {
	}
	
	public void reset() {
		score = 0;
		bonus = 0;
	}
	
	/**
	 * Replaces score and leaves bonus unchanged.
	 */
	public void setValue(int score) {
		// at end of level
		this.score = score;
	}
	
	public int getValue() {
		return this.score;
	}
	
	public void setBonus() {
		this.bonus = this.bonusStart;
	}
	
	public void addBonus() {
		this.score += this.bonus;
		
	}
	
	public void decay() {
		
		if (bonus > 0)
			this.bonus -= this.bonusDecay; // decay bonus points on each cell build
		else
			this.bonus = 0;
	}
	
	public int getTotal() {
		return score + bonus;
	}
}
