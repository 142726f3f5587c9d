import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GameStateTest {
    @Test
    public void optionsOutliveTheGame() throws Exception {
        GameScreen screen = TestGame.start();
        // The memory store starts empty: the load at start failed and the default stayed.
        assertEquals(100, GameState.volume);
        try {
            GameState.load();
            fail();
        } catch (Exception expected) {
        }
        GameState.volume = 30;
        screen.stopGame();
        GameState.volume = 70;
        GameState.load();
        assertEquals(30, GameState.volume);
    }
}
