/*
 * Checks the midlet on the emulated screen: the menu shows on start, pausing and starting again
 * leads to a pause screen with the music stopped until fire is pressed, and the 300-pixel play
 * area sits between black 10-pixel bands of the 320-pixel screen. All three tests share the one
 * running game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MidletTest {
    private static final int PAUSE_COLOR = 0x506080;
    private static GameScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = TestGame.start();
    }

    @Test
    public void startShowsTheMenu() throws Exception {
        assertTrue(screen.currentScene instanceof MenuScene);
        // The highlighted first item, 10 px down past the top band.
        assertTrue(TestGame.waitForPixel(62, 132, 0xF0C040));
    }

    @Test
    public void pauseAndResumeThroughTheMidlet() throws Exception {
        SoundManager sm = GameScreen.sound;
        Player track = sm.players[sm.currentTrack];
        screen.app.pauseApp();
        assertTrue(track.getState() != Player.STARTED);
        // Hidden, the game draws nothing; shown again, it keeps the pause screen up.
        screen.app.startApp();
        // Waited for, then checked again after 300 ms, so the pause screen must stay up rather
        // than be drawn over by later frames.
        assertTrue(TestGame.waitForPixel(5, 20, PAUSE_COLOR));
        Thread.sleep(300);
        assertEquals(PAUSE_COLOR, TestGame.pixel(5, 20));
        assertTrue(track.getState() != Player.STARTED);
        GameScreen.fireHeld = true;
        assertTrue(TestGame.waitForPixel(5, 20, GameState.BACKGROUND));
        assertEquals(Player.STARTED, track.getState());
    }

    @Test
    public void playAreaIsLetterboxed() throws Exception {
        TestGame.frames(2);
        // Samples every 7th column over rows 0 to 9 and 310 to 319; row 10 is the first row of the
        // play area.
        for (int x = 0; x < 240; x += 7) {
            for (int y = 0; y < 10; y++) {
                assertEquals(0, TestGame.pixel(x, y));
                assertEquals(0, TestGame.pixel(x, 310 + y));
            }
        }
        assertEquals(GameState.BACKGROUND, TestGame.pixel(0, 10));
    }
}
