/*
 * Drives the real menu through the key flags: two downs reach Credits, which opens scene 3, back
 * returns to the menu, and ups then wrap the highlight round to Exit, which must save the options
 * before the game shuts down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuSceneTest {
    @Test
    public void menuOpensScenesWrapsAndExits() throws Exception {
        GameScreen screen = TestGame.start();
        MenuScene menu = (MenuScene) screen.scenes[0];
        press(0);
        press(0);
        GameScreen.fireHeld = true;
        assertTrue(TestGame.waitForScene(3));
        GameScreen.soft1Held = true;
        assertTrue(TestGame.waitForScene(0));
        // From Credits up to Play, then round to Exit.
        press(1);
        press(1);
        assertEquals(0, menu.selected);
        press(1);
        assertEquals(3, menu.selected);
        GameState.volume = 40;
        GameScreen.key0Held = true;
        // The game's resources go after the options are saved.
        long deadline = System.currentTimeMillis() + 5000;
        // GameState.freeResources() sets graphics to null, so the loop ends once the game has
        // stopped; the load then reads the volume saved on the way out.
        while (GameState.graphics != null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        GameState.volume = 0;
        GameState.load();
        assertEquals(40, GameState.volume);
    }

    // Presses down (0) or up (1) for one frame.
    private static void press(int key) throws InterruptedException {
        if (key == 0) {
            GameScreen.downHeld = true;
        } else {
            GameScreen.upHeld = true;
        }
        TestGame.frames(2);
    }
}
