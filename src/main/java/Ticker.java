import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The animation shown while a scene loads: "Loading" over a row of dots, one of them dark, on a
 * thread of its own while the game thread is busy.
 */
public final class Ticker implements Runnable {
    private static final int DOTS = 5;
    private static final int DOT_SIZE = 8;
    private static final int DOT_SPACING = 14;
    private static final int DOTS_X = 120 - (DOTS * DOT_SPACING - (DOT_SPACING - DOT_SIZE)) / 2;
    private static final int DOTS_Y = 160;
    private long period;
    private int color;
    private volatile boolean running = true;
    private int step;

    Ticker(long period, int color) {
        this.period = period;
        this.color = color;
    }

    public void run() {
        // The first frame fills the whole play area.
        GameState.screen.needsRepaint = true;
        while (this.running) {
            this.step = (this.step + 1) % DOTS;
            GameState.screen.renderFrame();
            try {
                Thread.sleep(this.period);
            } catch (InterruptedException e) {
            }
        }
    }

    void stop() {
        this.running = false;
    }

    void render(boolean all) {
        Graphics g = GameState.graphics;
        if (all) {
            Font font = Font.getDefaultFont();
            g.setColor(this.color);
            g.fillRect(0, 0, 240, 300);
            g.setColor(0x404870);
            g.setFont(font);
            g.drawString("Loading", 120, DOTS_Y - 8 - font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < DOTS; i++) {
            g.setColor(i == this.step ? 0x404870 : 0xB0B8D8);
            g.fillRect(DOTS_X + i * DOT_SPACING, DOTS_Y, DOT_SIZE, DOT_SIZE);
        }
        GameState.screen.markDirty(DOTS_X, DOTS_Y, DOTS_X + DOTS * DOT_SPACING, DOTS_Y + DOT_SIZE);
    }
}
