/*
 * Drives each scene through the running game: movement, scoring and return in the field, the menu
 * music coming back when the field is left early, the volume limits in the options, and the
 * credits scrolling until they hand back to the menu. The tests share one game and each ends back
 * in the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScenesTest {
    private static GameScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = TestGame.start();
    }

    @Test
    public void gameplayMovesScoresAndGoesBack() throws Exception {
        screen.setRequestedScene(1);
        assertTrue(TestGame.waitForScene(1));
        GameplayScene game = (GameplayScene) screen.scenes[1];
        // Moves the target to the top-left corner, out of the marker's diagonal and rightward
        // path.
        game.targetX = 0;
        game.targetY = 20;
        int x = game.x;
        int y = game.y;
        GameScreen.key9Held = true;
        TestGame.frames(2);
        GameScreen.key9Held = false;
        assertTrue(game.x > x && game.y > y);
        GameScreen.rightHeld = true;
        // 40 frames move up to 160 pixels, more than the way from near the centre to x = 228, so
        // the clamp must hold the marker there.
        TestGame.frames(40);
        GameScreen.rightHeld = false;
        assertEquals(240 - 12, game.x);
        // A target in the way, one step off.
        int targetX = game.x - 14;
        game.targetX = targetX;
        game.targetY = game.y;
        // With the marker at x = 228 and the target at 214, one left step to 224 overlaps, since
        // 224 < 214 + 12.
        GameScreen.leftHeld = true;
        long deadline = System.currentTimeMillis() + 2000;
        while (game.score == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        assertEquals(1, game.score);
        GameScreen.leftHeld = false;
        // The score counts before the target moves.
        TestGame.frames(1);
        assertTrue(game.targetX != targetX || game.targetY != game.y);
        // The game music follows a second after enter().
        assertTrue(TestGame.waitForTrack(1));
        GameScreen.soft2Held = true;
        assertTrue(TestGame.waitForScene(0));
    }

    @Test
    public void backBeforeTheGameMusicBringsBackTheMenuMusic() throws Exception {
        screen.setRequestedScene(1);
        assertTrue(TestGame.waitForScene(1));
        // Back comes before the queued game track is due: leave() drops it, and the menu's enter()
        // queues track 0 again because GameplayScene.enter() stopped it.
        GameScreen.soft1Held = true;
        assertTrue(TestGame.waitForScene(0));
        TestGame.frames(2);
        assertEquals(0, GameScreen.sound.currentTrack);
        assertEquals(Player.STARTED, GameScreen.sound.players[0].getState());
    }

    @Test
    public void optionsChangeTheVolume() throws Exception {
        screen.setRequestedScene(2);
        assertTrue(TestGame.waitForScene(2));
        GameState.volume = 50;
        GameScreen.rightHeld = true;
        TestGame.frames(2);
        assertEquals(60, GameState.volume);
        GameState.volume = 0;
        // Left from 0 is clamped, so the volume stays 0.
        GameScreen.leftHeld = true;
        TestGame.frames(2);
        assertEquals(0, GameState.volume);
        GameScreen.soft1Held = true;
        assertTrue(TestGame.waitForScene(0));
    }

    @Test
    public void creditsScrollAndEndInTheMenu() throws Exception {
        screen.setRequestedScene(3);
        assertTrue(TestGame.waitForScene(3));
        CreditsScene credits = (CreditsScene) screen.scenes[3];
        int top = credits.top;
        TestGame.frames(2);
        assertTrue(credits.top < top);
        // Near the end, so the test need not wait for the whole scroll.
        credits.top = 0;
        assertTrue(TestGame.waitForScene(0));
    }
}
