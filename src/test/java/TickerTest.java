/*
 * Checks the loading animation on the live screen and how dirty regions merge. The first test
 * starts the ticker, waits for its full fill, then watches the row of dots until the dark one
 * moves; after stopping it, a full repaint must bring the background back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class TickerTest {
    @Test
    public void tickerDrawsWhileItRuns() throws Exception {
        GameScreen screen = TestGame.start();
        screen.startTicker();
        // tickerThread is private, so reflection reaches it to check that the thread has ended
        // once stopTicker() returns.
        Field field = GameScreen.class.getDeclaredField("tickerThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(screen);
        assertTrue(TestGame.waitForPixel(120, 110, 0xE0E5FB));
        // The dots, 10 px down past the top band.
        String dots = dots();
        long deadline = System.currentTimeMillis() + 2000;
        while (dots.equals(dots()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertFalse(dots.equals(dots()));
        screen.stopTicker();
        assertFalse(thread.isAlive());
        // As GameScreen.run() does after a scene's enter().
        screen.needsRepaint = true;
        assertTrue(TestGame.waitForPixel(120, 110, GameState.BACKGROUND));
    }

    private static String dots() {
        StringBuffer sb = new StringBuffer();
        for (int x = 80; x < 160; x++) {
            // Screen row 174 is play-area row 164, inside the dots' rows 160 to 167; columns 80 to
            // 159 take in the dots from x = 88 to 151.
            sb.append(TestGame.pixel(x, 174)).append(',');
        }
        return sb.toString();
    }

    @Test
    public void dirtyRectCoversEveryRegionSet() {
        DirtyRect rect = new DirtyRect();
        // The union takes the smaller left and top and the larger right and bottom: (10,20,30,40)
        // with (50,5,70,25) gives 10,5,70,40.
        rect.set(10, 20, 30, 40);
        rect.set(50, 5, 70, 25);
        assertEquals("10,5,70,40", rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom);
        // After clear() the rectangle has no area, so the next set() replaces it instead of
        // growing it from 0,0.
        rect.clear();
        rect.set(50, 60, 70, 80);
        assertEquals("50,60,70,80", rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom);
    }
}
