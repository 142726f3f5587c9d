import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The credits, scrolling up from the bottom of the play area; the menu follows them.
 */
final class CreditsScene extends Scene {
    private static final String[] LINES = {"Program", "A MIDP 2.0 game", "Thank you for playing!"};
    // Where the first line stands.
    int top;

    void enter() {
        this.finished = false;
        this.top = 300;
    }

    void update() {
        if (GameScreen.consumeSelect() || consumeBack()) {
            GameState.screen.setRequestedScene(0);
            return;
        }
        this.top--;
        if (this.top + LINES.length * lineHeight() <= 0) {
            this.finished = true;
            GameState.screen.setRequestedScene(0);
        }
        // Every line moves.
        GameState.screen.needsRepaint = true;
    }

    private static int lineHeight() {
        return Font.getDefaultFont().getHeight() + 6;
    }

    // update() asks for a full repaint every frame, so only paintAll draws.
    void render(boolean paintAll) {
        if (!paintAll) {
            return;
        }
        Graphics g = GameState.graphics;
        g.setFont(Font.getDefaultFont());
        g.setColor(0xFFFFFF);
        for (int i = 0; i < LINES.length; i++) {
            g.drawString(LINES[i], 120, this.top + i * lineHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }
}
