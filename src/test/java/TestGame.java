import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real midlet on MicroEmulator's headless 240x320 device, once a test class, and waits
 * on its frames.
 */
final class TestGame {
    static GameScreen screen;

    static GameScreen start() throws InterruptedException {
        if (screen == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "midlet"});
            screen = GameState.screen;
            waitForScene(0);
            // The menu music is queued with no delay.
            waitForTrack(0);
        }
        return screen;
    }

    // Waits until the game has run the given number of unpaused frames.
    static void frames(int count) throws InterruptedException {
        int end = SoundManager.time + count * 50;
        long deadline = System.currentTimeMillis() + 5000 + count * 100;
        while (SoundManager.time < end && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }

    static boolean waitForScene(int index) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!inScene(index) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        return inScene(index);
    }

    // The game thread builds the scenes.
    private static boolean inScene(int index) {
        return screen.scenes != null && screen.currentScene == screen.scenes[index];
    }

    static boolean waitForTrack(int track) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (GameScreen.sound.currentTrack != track && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        return GameScreen.sound.currentTrack == track;
    }

    // The RGB colour the screen shows at (x, y), in the 240x320 screen's coordinates.
    static int pixel(int x, int y) {
        Image image = Image.createImage(240, 320);
        screen.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 240, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static boolean waitForPixel(int x, int y, int color) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (pixel(x, y) != color && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return pixel(x, y) == color;
    }
}
