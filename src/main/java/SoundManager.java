import java.io.IOException;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music: one player a track, created when first needed. A sound that fails to load or play is
 * left out and the game goes on.
 */
public final class SoundManager {
    // Track 0 plays in the menu, track 1 in the game.
    static String[] tracks = {"/menu.mid", "/game.mid"};
    // The music clock in ms; it stands still while the game is paused.
    static int time;
    int trackCount;
    Player[] players;
    VolumeControl[] volumes;
    int currentTrack;
    int loopCount;
    // Triples of (start time, track, loop count) that frameStep() plays when due.
    Vector pending = new Vector();

    void loadTrack(int track) {
        if (this.players[track] != null) {
            return;
        }
        try {
            Player p = Manager.createPlayer(getClass().getResourceAsStream(tracks[track]), "audio/midi");
            p.realize();
            p.prefetch();
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(GameState.volume);
            }
            this.volumes[track] = vc;
            this.players[track] = p;
        } catch (MediaException e) {
        } catch (IOException e) {
        }
    }

    // A loop count of -1 loops for ever; track -1 is no music.
    void playTrack(int track, int loops) {
        if (track == -1) {
            return;
        }
        if (this.currentTrack != track) {
            stopTrack(this.currentTrack);
        }
        loadTrack(track);
        if (this.players[track] != null) {
            try {
                this.players[track].setLoopCount(loops);
                this.players[track].start();
            } catch (MediaException e) {
            }
        }
        this.currentTrack = track;
        this.loopCount = loops;
    }

    // currentTrack stays, so the track can be played again after a pause.
    void stopTrack(int track) {
        if (track != -1 && this.players[track] != null) {
            try {
                this.players[track].stop();
            } catch (MediaException e) {
            }
        }
    }

    void queueTrack(int delay, int track, int loops) {
        this.pending.addElement(new Integer(time + delay));
        this.pending.addElement(new Integer(track));
        this.pending.addElement(new Integer(loops));
    }
}
