/*
 * Checks that a queued track waits for the music clock: with a 300 ms delay it has not started
 * after three 50 ms frames, the clock stands still while paused, and after resuming the track
 * starts and the menu track stops.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundManagerTest {
    @Test
    public void queuedTrackStartsWhenDue() throws Exception {
        GameScreen screen = TestGame.start();
        SoundManager sm = GameScreen.sound;
        sm.queueTrack(300, 1, -1);
        TestGame.frames(3);
        assertEquals(0, sm.currentTrack);
        // Paused, the music clock stands still.
        screen.pauseGame();
        int time = SoundManager.time;
        Thread.sleep(500);
        assertEquals(time, SoundManager.time);
        assertEquals(0, sm.currentTrack);
        screen.resumeGame();
        // Resuming shows the pause screen; fire dismisses it so frames run again.
        GameScreen.fireHeld = true;
        assertTrue(TestGame.waitForTrack(1));
        assertEquals(Player.STARTED, sm.players[1].getState());
        assertTrue(sm.players[0].getState() != Player.STARTED);
    }
}
