/*
 * Lets left and right change the shared music volume in steps of 10 within 0 to 100, applies it at
 * once to each loaded track's VolumeControl, and returns to the menu on select or back. A change
 * sets a flag so render() redraws only the value box and marks it dirty; write() supplies the
 * value that is later saved.
 */
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VolumeControl;

/**
 * The options: the music volume, changed by 10 a press with left and right.
 */
final class OptionsScene extends Scene {
    private boolean changed;

    void enter() {
        this.finished = false;
    }

    void update() {
        int step = 0;
        if (GameScreen.leftHeld) {
            GameScreen.leftHeld = false;
            step -= 10;
        }
        if (GameScreen.rightHeld) {
            GameScreen.rightHeld = false;
            step += 10;
        }
        if (step != 0) {
            // Clamped after the step, so 95 + 10 gives 100 and 0 - 10 stays 0. Tracks not loaded
            // yet take the level when loadTrack() creates their player.
            GameState.volume = Math.max(0, Math.min(100, GameState.volume + step));
            VolumeControl[] volumes = GameScreen.sound.volumes;
            for (int i = 0; i < volumes.length; i++) {
                if (volumes[i] != null) {
                    volumes[i].setLevel(GameState.volume);
                }
            }
            this.changed = true;
        }
        if (GameScreen.consumeSelect() || consumeBack()) {
            GameState.screen.setRequestedScene(0);
        }
    }

    void render(boolean paintAll) {
        Graphics g = GameState.graphics;
        g.setFont(Font.getDefaultFont());
        if (paintAll) {
            g.setColor(0xFFFFFF);
            g.drawString("Volume", 120, 120, Graphics.TOP | Graphics.HCENTER);
        } else if (!this.changed) {
            return;
        }
        this.changed = false;
        g.setColor(GameState.BACKGROUND);
        // Cleared first, since a shorter value such as 0 would otherwise leave digits of 100
        // behind.
        g.fillRect(80, 150, 80, 30);
        g.setColor(0xF0C040);
        g.drawString("< " + GameState.volume + " >", 120, 155, Graphics.TOP | Graphics.HCENTER);
        GameState.screen.markDirty(80, 150, 160, 180);
    }

    // The options GameScreen.stopGame() saves, in the order GameState.load() reads them.
    void write(DataOutputStream out) throws IOException {
        out.writeInt(GameState.volume);
    }
}
