/*
 * Shows the title and a four-item list, moving the highlight on up and down and acting on select:
 * the last item closes the application, and any other requests the scene whose index is one more
 * than its position. update() only sets the changed flag; render() then redraws and marks dirty
 * just the list box, or also draws the title when a full repaint is due.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

/**
 * The title and the main menu; Play, Options and Credits open scenes 1, 2 and 3.
 */
final class MenuScene extends Scene {
    private static final String[] ITEMS = {"Play", "Options", "Credits", "Exit"};
    private static final int LIST_X = 60;
    private static final int LIST_Y = 120;
    private static final int LIST_WIDTH = 120;
    int selected;
    private boolean changed;

    void enter() {
        this.finished = false;
        // Queued unless it already plays, as it does coming back from the options or the credits;
        // playing another track stops it.
        Player music = GameScreen.sound.players[0];
        if (music == null || music.getState() != Player.STARTED) {
            GameScreen.sound.queueTrack(0, 0, -1);
        }
    }

    void update() {
        int step = 0;
        // Clearing the held flag makes one press move one item; the repeat flags, which are not
        // cleared here, can keep moving it on later frames.
        if (GameScreen.upHeld || GameScreen.upRepeat) {
            GameScreen.upHeld = false;
            step--;
        }
        if (GameScreen.downHeld || GameScreen.downRepeat) {
            GameScreen.downHeld = false;
            step++;
        }
        if (step != 0) {
            // Adding the length keeps the sum non-negative before the modulo, so up from 0 gives
            // (0 - 1 + 4) % 4 = 3, the Exit item.
            this.selected = (this.selected + step + ITEMS.length) % ITEMS.length;
            this.changed = true;
        }
        if (GameScreen.consumeSelect()) {
            if (this.selected == ITEMS.length - 1) {
                GameState.screen.app.destroyApp(true);
                GameState.screen.app.notifyDestroyed();
            } else {
                GameState.screen.setRequestedScene(this.selected + 1);
            }
        }
    }

    void render(boolean paintAll) {
        Graphics g = GameState.graphics;
        Font font = Font.getDefaultFont();
        int itemHeight = font.getHeight() + 8;
        g.setFont(font);
        if (paintAll) {
            g.setColor(0xFFFFFF);
            g.drawString("Program", 120, 60, Graphics.TOP | Graphics.HCENTER);
        } else if (!this.changed) {
            return;
        }
        this.changed = false;
        g.setColor(GameState.BACKGROUND);
        // Each row is the font height plus 8; the box is cleared first so the old highlight
        // disappears, and the same box is then marked dirty.
        g.fillRect(LIST_X, LIST_Y, LIST_WIDTH, ITEMS.length * itemHeight);
        for (int i = 0; i < ITEMS.length; i++) {
            int y = LIST_Y + i * itemHeight;
            if (i == this.selected) {
                g.setColor(0xF0C040);
                g.fillRect(LIST_X, y, LIST_WIDTH, itemHeight);
                g.setColor(0);
            } else {
                g.setColor(0xFFFFFF);
            }
            g.drawString(ITEMS[i], 120, y + 4, Graphics.TOP | Graphics.HCENTER);
        }
        GameState.screen.markDirty(LIST_X, LIST_Y, LIST_X + LIST_WIDTH, LIST_Y + ITEMS.length * itemHeight);
    }
}
