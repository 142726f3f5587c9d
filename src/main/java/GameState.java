import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game-wide state.
 */
public final class GameState {
    static final int BACKGROUND = 0x203050;
    static GameScreen screen;
    static Random random;
    static Graphics graphics;
    static Graphics3D g3d;
    // The music volume, 0 to 100: the one option.
    static int volume = 100;

    // Throws when no options were saved yet; the defaults then stay.
    static void load() throws Exception {
        RecordStore store = RecordStore.openRecordStore("en_RMF2010CFG", false);
        try {
            // Read in the order OptionsScene.write() wrote.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            volume = in.readInt();
        } finally {
            store.closeRecordStore();
        }
    }

    static void save(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    static void freeResources() {
        SoundManager sm = GameScreen.sound;
        if (sm != null) {
            Player[] players = sm.players;
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    players[i].close();
                    players[i] = null;
                }
            }
        }
        graphics = null;
        g3d = null;
    }

    // Runs before the scene draws; only a full repaint clears the play area.
    static void render(Graphics g) {
        if (screen.needsRepaint) {
            // Keeps the scenes' drawing off the black bands around the play area.
            g.setClip(0, 0, 240, 300);
            g.setColor(BACKGROUND);
            g.fillRect(0, 0, 240, 300);
        }
    }

    // Runs once a frame while the game is not paused.
    static void update() {
        SoundManager.time += 50;
    }
}
