/*
 * Draws a vertical list of string items over a background image, using a bitmap font and an
 * animated cursor sprite beside the selected item. Only the rows from firstVisible to lastVisible
 * are painted, and that window slides as the selection moves. While the canvas is shown, a
 * background thread repaints it about every maxWait ms, which animates the cursor. Up and down
 * move the selection with wrap-around. FIRE and the raw codes 21 and 22 call activate, which sets
 * closed and hands the display back to returnTo through the midlet.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends Canvas implements Runnable {
    protected int selected; // option selected
    protected Vector items;
    public boolean closed;
    public boolean cancelled;
    // bitmap font and cursor sprite
    protected BitmapFont font;
    protected SpriteSheet cursorSprite;
    protected Image background;
    // range of visible menu items
    protected int firstVisible, lastVisible;
    protected final int visibleCount;
    final int maxWait = 100; // ms
    final int padding = 5; // px
    final int listTop = 55; // px
    final int gap = padding;
    protected Thread thread;
    protected boolean needsRedraw = true;
    private final TrainMIDlet midlet;
    private final Displayable returnTo;

    MenuCanvas(BitmapFont font, Image image, SpriteSheet cursorSprite, Displayable returnTo, TrainMIDlet midlet) {
        super();
        this.font = font;
        this.background = image;
        this.cursorSprite = cursorSprite;
        this.setFullScreenMode(true);
        this.items = new Vector();
        this.returnTo = returnTo;
        this.midlet = midlet;
        this.selected = 0;
        // This is how many rows fit between listTop and a 20 px bottom margin. For example, with
        // height 204 and char height 10: (204 - 55 - 20) / 15 = 8.
        this.visibleCount = (getHeight() - listTop - 20) /
                (font.getCharHeight() + padding);
        lastVisible = 0;
        firstVisible = 0;
    }

    /**
     * lastVisible grows with each added item but stops at visibleCount. Because indexOf returns
     * the first match, adding a duplicate string returns the earlier position.
     */
    public int addItem(String item) {
        items.addElement(item);
        lastVisible++;
        if (lastVisible > visibleCount)
            lastVisible = visibleCount;
        return items.indexOf(item);
    }

    /**
     * selected is clamped to the new last index, so removing the only item leaves selected at -1.
     */
    public void removeItem(int index) {
        items.removeElementAt(index);
        int c = items.size();
        if (lastVisible > c)
            lastVisible--;
        if (selected >= c)
            selected = c - 1;
    }

    public int getSelected() {
        return selected;
    }

    public String getItem(int index) {
        return (String) items.elementAt(index);
    }

    public void insertItem(String item, int pos) {
        items.insertElementAt(item, pos);
        lastVisible++;
        if (lastVisible > visibleCount)
            lastVisible = visibleCount;
    }

    public void setSelected(int index) {
        if (index >= 0 && index < items.size())
            selected = index;
    }

    /**
     * A new thread is created only while the field is null, so repeated showNotify calls start one
     * loop.
     */
    public synchronized void startThread() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Clearing the field ends the run loop once its current wait of at most maxWait ms returns.
     */
    public synchronized void stopThread() {
        thread = null;
    }

    public void paint(Graphics g) {
        if (font == null)
            return;

        int y;
        int h;

        int midWidth = getWidth() / 2 + padding;
        int midHeight = (getHeight() + listTop) / 2;

        // menu items verticals
        h = padding + font.getCharHeight();// row height

        // When every item fits, the list is centred below listTop. For example, with height 204, 4
        // items and h 15: midHeight = 129, so y = 129 - 30 = 99.
        if (items.size() > visibleCount) {
            y = listTop;
        } else {
            y = midHeight - items.size() * h / 2;
        }

        int yi = 0;
        int pcw = 0;
        int pcd = 0;
        // pcw places the sprite to the left of the selected text. pcd centres the sprite frame
        // vertically on the text row.
        if (cursorSprite != null) {
            pcw = cursorSprite.getFrameWidth() - 2;
            pcd = (cursorSprite.getFrameHeight() - font.getCharHeight()) / 2;
        }

        int dtc = midWidth - pcw - font.getTextWidth((String) items.elementAt(selected)) / 2;
        int diy = y - pcd + (selected - firstVisible) * h;

        // If no move happened since the last full paint, the clip covers only the cursor cell. The
        // fill and background below then overwrite just that cell and leave the item text in
        // place.
        if (needsRedraw)
            g.setClip(0, 0, getWidth(), getHeight());
        else
            g.setClip(dtc, diy, font.getCharWidth(), font.getCharHeight()); // draw only cursor

        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (background != null)
            g.drawImage(background, getWidth() / 2, (getHeight() - background.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);

        // show visible only
        if (needsRedraw) {
            yi = y;
            int i = 0;
            // Every item is enumerated, but yi advances only for items inside the window, so the
            // first visible item lands at y.
            for (Enumeration e = items.elements(); e.hasMoreElements(); i++) {
                String item = (String) e.nextElement();
                if (i >= firstVisible && i <= lastVisible) {
                    int ic = midWidth - font.getTextWidth(item) / 2;
                    font.drawText(item, ic, yi, g);
                    yi += h;
                }
            }
            // From here on the timer-driven refreshes repaint only the cursor, until a move or
            // showNotify sets the flag again.
            needsRedraw = false;
        }
        if (cursorSprite != null) {
            cursorSprite.drawAndAdvance(g, dtc, diy);
        }
    }

    public synchronized void showNotify() {
        this.closed = false;
        this.cancelled = false;
        this.needsRedraw = true;
        startThread();
        refresh();
    }

    public synchronized void hideNotify() {
        stopThread();
    }

    public void keyPressed(int keyCode) {
        // 21 and 22 are raw key codes. Both show returnTo, but only 22 sets cancelled. All other
        // keys go through getGameAction.
        if (keyCode == 21) { // exit menu
            activate(); // send event to owner
        } else if (keyCode == 22) {
            cancelled = true;
            activate();
        } else {
            int action = getGameAction(keyCode);
            handleAction(action, true);
        }
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * Each pass waits on this object's monitor for the rest of maxWait. If painting took maxWait
     * or longer, the loop only yields. An interrupt ends the loop.
     */
    public void run() {
        Thread thisThread = Thread.currentThread();
        try {
            while (thisThread == thread) {
                long time = System.currentTimeMillis();
                refresh();
                time = System.currentTimeMillis() - time;
                if (time < maxWait) {
                    synchronized (this) {
                        this.wait(maxWait - time);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException e) {
            // swallow
        }
    }

    /**
     * serviceRepaints blocks until paint has finished, so the time measured in run includes
     * painting.
     */
    private void refresh() {
        repaint(0, 0, getWidth(), getHeight());
        serviceRepaints();
    }

    private void handleAction(int action, boolean isDown) {
        if (!isDown)
            return;

        switch (action) {
            case Canvas.UP:
                moveUp();
                break;
            case Canvas.DOWN:
                moveDown();
                break;
            case Canvas.FIRE:
                activate(); // send fire event to owner
                break;
        }
    }

    /**
     * Moving above the first item wraps to the last and moves the window to the end. For example,
     * with 12 items and visibleCount 8: selected 11, lastVisible 11, firstVisible 3.
     */
    private void moveUp() {
        selected--;
        if (selected < 0) {
            selected = items.size() - 1;
            lastVisible = selected;
            if (items.size() > visibleCount)
                firstVisible = lastVisible - visibleCount;
            else
                firstVisible = 0;
        }
        needsRedraw = true;
        adjustWindow();
        repaint();
    }

    /**
     * Moving below the last item wraps to 0 and resets the window to 0..visibleCount.
     */
    private void moveDown() {
        selected++;
        if (selected >= items.size()) {
            selected = 0;
            firstVisible = 0;
            lastVisible = visibleCount;
        }
        needsRedraw = true;
        adjustWindow();
        repaint();
    }

    // adjust visible window bounds
    private void adjustWindow() {
        if (selected >= firstVisible && selected <= lastVisible)
            return;

        if (selected < firstVisible) {
            firstVisible--;
            lastVisible--;
            if (firstVisible < 0) {
                firstVisible = 0;
                lastVisible = visibleCount;
            }
        } else {
            firstVisible++;
            lastVisible++;
            int c = items.size();
            if (lastVisible > c) {
                lastVisible = c;
                firstVisible = lastVisible - visibleCount;
            }
        }
    }

    private void activate() {
        // closed stays true until the next showNotify.
        closed = true;
        midlet.setDisplay(returnTo);
    }
}
