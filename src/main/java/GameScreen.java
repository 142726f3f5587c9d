/*
 * Runs a fixed-step game loop on its own thread for a 240x300 play area centered on the canvas,
 * switching among four scenes by index and drawing through the shared GameState graphics. Key
 * events and per-frame key-state polling set public static flags that scenes read, while lifecycle
 * callbacks move a static run state between running, paused and stopped. Each loop pass updates
 * the current scene, then frameStep() waits out the rest of a 50 ms frame, renders, polls keys and
 * starts queued sounds, and GameState.update() follows. Pausing stops the music and shows a
 * scrolling banner until fire is pressed; stopping saves the options scene's settings.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends GameCanvas implements Runnable {
    midlet app;
    // 0 = stopped, 1 = running, 2 = paused
    private static int runState = 0;
    private Thread gameThread = null;
    static SoundManager sound;
    public static boolean hashKey;
    public static boolean starKey;
    public static boolean fireHeld;
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean upHeld;
    public static boolean downHeld;
    public static boolean soft1Held;
    public static boolean soft2Held;
    public static boolean key0Held;
    public static boolean key1Held;
    public static boolean key3Held;
    public static boolean key7Held;
    public static boolean key9Held;
    public static boolean upRepeat;
    public static boolean downRepeat;
    // Key state masks polled each frame: left, right, up, down, fire
    private static int[] keyMasks = {LEFT_PRESSED, RIGHT_PRESSED, UP_PRESSED, DOWN_PRESSED, FIRE_PRESSED};
    /**
     * Shift-register history for each polled key, indexed in step with keyMasks; only the low 8
     * bits are kept.
     */
    private static int[] keyHistory = new int[keyMasks.length];
    private static long startTime;
    /**
     * Start of the current frame; frameStep() times its 50 ms wait from this value.
     */
    static long lastFrameTime;
    /**
     * While set, renderFrame() draws the ticker instead of GameState and the current scene.
     */
    private Ticker ticker = null;
    private Thread tickerThread;
    /**
     * Requests a full-screen flush on the next renderFrame(), plus redrawing the black borders
     * when letterboxed.
     */
    boolean needsRepaint;
    /**
     * Set by the markDirty methods; asks for a partial flush of dirtyRect when no full repaint is
     * pending.
     */
    private boolean dirty;
    /**
     * Zero means prepareGraphics() must recompute the layout fields below.
     */
    private int screenWidth = 0;
    private int screenHeight;
    private int offsetX;
    private int offsetY;
    private int rightEdge;
    private int bottomEdge;
    private boolean letterboxed;
    private boolean resized;
    /**
     * Separate from runState: it stays true after resume(), so the pause banner keeps scrolling
     * until fire is pressed.
     */
    private boolean paused;
    private Font pauseFont;
    private int pauseTextX;
    private int pauseTextY;
    private int pauseTextWidth;
    private String pauseText = "Game Paused, press fire to continue.";
    private DirtyRect dirtyRect = new DirtyRect();
    /**
     * Starts at -1 so the first loop pass differs from requestedScene 0 and enters a scene.
     */
    private int currentSceneIndex = -1;
    private int requestedScene;
    Scene currentScene;
    Scene[] scenes;

    public GameScreen(midlet app) {
        // Passing false keeps keyPressed and keyReleased events coming alongside getKeyStates()
        // polling.
        super(false);
        setFullScreenMode(true);
        this.app = app;
        GameState.screen = this;
    }

    /**
     * Clears both the event-driven flags and the polled history, so keys held across a pause or
     * resume don't act on return.
     */
    private static void resetKeys() {
        for (int i = 0; i < keyHistory.length; i++) {
            keyHistory[i] = 0;
        }
        downRepeat = false;
        upRepeat = false;
        key9Held = false;
        key7Held = false;
        key3Held = false;
        key1Held = false;
        key0Held = false;
        soft2Held = false;
        soft1Held = false;
        downHeld = false;
        upHeld = false;
        rightHeld = false;
        leftHeld = false;
        fireHeld = false;
        starKey = false;
        hashKey = false;
    }

    protected final void keyPressed(int keyCode) {
        // Soft keys have no standard code, so they are matched by the platform key name before the
        // numeric switch.
        String keyName = getKeyName(keyCode);
        if (keyName.equals("SOFT1")) {
            soft1Held = true;
        } else if (keyName.equals("SOFT2")) {
            soft2Held = true;
        } else {
            switch (keyCode) {
                case KEY_POUND:
                    hashKey = true;
                    return;
                case KEY_STAR:
                    starKey = true;
                    return;
                case KEY_NUM0:
                    key0Held = true;
                    return;
                case KEY_NUM1:
                    key1Held = true;
                    return;
                case KEY_NUM3:
                    key3Held = true;
                    return;
                case KEY_NUM7:
                    key7Held = true;
                    return;
                case KEY_NUM9:
                    key9Held = true;
                    return;
                default:
                    return;
            }
        }
    }

    // Key repeats are ignored.
    protected final void keyRepeated(int keyCode) {
    }

    protected final void keyReleased(int keyCode) {
        // Mirrors keyPressed(), clearing the same flag; keys with no flag are ignored.
        String keyName = getKeyName(keyCode);
        if (keyName.equals("SOFT1")) {
            soft1Held = false;
        } else if (keyName.equals("SOFT2")) {
            soft2Held = false;
        } else {
            switch (keyCode) {
                case KEY_POUND:
                    hashKey = false;
                    return;
                case KEY_STAR:
                    starKey = false;
                    return;
                case KEY_NUM0:
                    key0Held = false;
                    return;
                case KEY_NUM1:
                    key1Held = false;
                    return;
                case KEY_NUM3:
                    key3Held = false;
                    return;
                case KEY_NUM7:
                    key7Held = false;
                    return;
                case KEY_NUM9:
                    key9Held = false;
                    return;
                default:
                    return;
            }
        }
    }

    public final void startGame() {
        // Setting runState to 1 before the thread starts lets frameStep() pass its wait loop at
        // once.
        runState = 1;
        startTime = lastFrameTime = System.currentTimeMillis();
        // Seeded with the start time, so each session gets a different sequence.
        GameState.random = new Random(startTime);
        try {
            // A failed load is ignored and the game starts with whatever GameState already holds.
            GameState.load();
        } catch (Exception e) {
        }
        sound = new SoundManager();
        sound.trackCount = SoundManager.tracks.length;
        sound.players = new Player[sound.trackCount];
        sound.volumes = new VolumeControl[sound.trackCount];
        // -1 marks that no track is playing yet.
        sound.currentTrack = -1;
        sound.loopCount = 0;
        sound.pending.removeAllElements();
        this.needsRepaint = true;
        this.dirty = false;
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * The lifecycle callbacks and pauseGame/resumeGame share pause() and resume(); being
     * synchronized lets resume() call notifyAll() while holding the monitor, which Java requires.
     */
    public final synchronized void hideNotify() {
        pause();
    }

    public final synchronized void showNotify() {
        resume();
    }

    public final synchronized void pauseGame() {
        pause();
    }

    public final synchronized void resumeGame() {
        resume();
    }

    private void pause() {
        // Guarded so repeated hide or pause calls don't stop the track again or restart the
        // banner.
        if (runState != 2) {
            runState = 2;
            if (sound != null) {
                sound.stopTrack(sound.currentTrack);
            }
            this.pauseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // Subtraction binds before the shift, so this is (300 - fontHeight) / 2; a 14 px font
            // gives 143, centering the text vertically.
            this.pauseTextY = 300 - this.pauseFont.getHeight() >> 1;
            // The banner starts at the right edge of the 240 px area.
            this.pauseTextX = 240;
            this.pauseTextWidth = this.pauseFont.stringWidth(this.pauseText);
            this.paused = true;
        }
    }

    private void resume() {
        // runState returns to 1 but paused stays true, so frameStep() proceeds and shows the
        // banner rather than the game.
        if (runState != 1) {
            // Refreshes GameState.graphics and the 3D instance before running again.
            prepareGraphics(getGraphics());
            resetKeys();
            runState = 1;
        }
        // Wakes frameStep() from its timed wait instead of letting it sleep out the rest of the
        // frame.
        notifyAll();
    }

    public final synchronized void stopGame() {
        OptionsScene options;
        // Index 2 must hold the OptionsScene, matching the array order built in run().
        if (this.scenes != null && (options = (OptionsScene) this.scenes[2]) != null) {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            try {
                options.write(ds);
                // Save failures are ignored so shutdown always carries on.
                GameState.save("en_RMF2010CFG", bs.toByteArray());
            } catch (Exception e) {
            } finally {
                try {
                    bs.close();
                } catch (Exception e) {
                }
                try {
                    ds.close();
                } catch (Exception e) {
                }
            }
        }
        // With runState 0, frameStep() never gets past its wait loop.
        runState = 0;
        this.gameThread = null;
        GameState.freeResources();
    }

    public final void startTicker() {
        if (this.ticker == null) {
            // The ticker runs on its own thread; the game thread only calls its render method.
            this.ticker = new Ticker(50L, -2038277);
            this.tickerThread = new Thread(this.ticker);
            this.tickerThread.start();
        }
    }

    public final void stopTicker() {
        if (this.ticker != null) {
            // Cleared before joining so renderFrame() stops drawing the ticker while its thread
            // finishes.
            this.ticker.stop();
            this.ticker = null;
            try {
                // Joining makes sure the old ticker thread has ended before startTicker() can
                // create another.
                this.tickerThread.join();
            } catch (Exception e) {
            }
            this.tickerThread = null;
        }
    }

    // Waits for the next 50 ms frame while running, then renders and handles input and queued sounds.
    private void frameStep() {
        do {
            try {
                // Time left until 50 ms past the last frame: a frame that began 30 ms ago leaves
                // 20 ms, while an overrun gives zero or less and the thread only yields.
                long s = (lastFrameTime - System.currentTimeMillis()) + 50;
                if (s > 0) {
                    synchronized (this) {
                        wait(s);
                    }
                } else {
                    Thread.yield();
                }
            } catch (Exception e) {
            }
            // Reset after every wait, so while paused or stopped the loop wakes about every 50 ms
            // to recheck runState.
            lastFrameTime = System.currentTimeMillis();
        } while (runState != 1);
        renderFrame();
        pollKeys();
        if (this.paused) {
            // Fire dismisses the banner; the inner loop then waits up to one second for fire to be
            // released so the same press doesn't reach the game.
            if (fireHeld) {
                long deadline = System.currentTimeMillis() + 1000;
                do {
                    try {
                        synchronized (this) {
                            wait(50);
                        }
                    } catch (Exception e) {
                    }
                    pollKeys();
                } while (fireHeld && System.currentTimeMillis() < deadline);
                fireHeld = false;
                this.pauseFont = null;
                this.paused = false;
                resetKeys();
                if (sound != null) {
                    // Restarts the track that pause() stopped, with its saved loop count.
                    sound.playTrack(sound.currentTrack, sound.loopCount);
                }
                this.needsRepaint = true;
                return;
            }
        } else if (sound != null) {
            SoundManager sm = sound;
            // Pending entries are triples of (start time, track, loop count).
            int i = 0;
            while (i < sm.pending.size()) {
                // A due entry is removed three times at the same index, which shifts the next
                // triple into place, so i only advances past entries whose start time hasn't come.
                if (SoundManager.time >= ((Integer) sm.pending.elementAt(i)).intValue()) {
                    sm.playTrack(((Integer) sm.pending.elementAt(i + 1)).intValue(), ((Integer) sm.pending.elementAt(i + 2)).intValue());
                    sm.pending.removeElementAt(i);
                    sm.pending.removeElementAt(i);
                    sm.pending.removeElementAt(i);
                } else {
                    i += 3;
                }
            }
        }
    }

    // Each history entry keeps one bit per frame: 01 = just pressed, 10 = just released, 255 = held for 8 frames.
    private void pollKeys() {
        int keyStates = getKeyStates();
        for (int i = 0; i < keyHistory.length; i++) {
            // Shifting ages each bit by one frame and the mask drops bits older than 8 frames;
            // released last frame and down now gives a value ending in binary 01.
            keyHistory[i] = (keyHistory[i] << 1) & 255;
            if ((keyStates & keyMasks[i]) != 0) {
                keyHistory[i] |= 1;
            }
            // Only the two newest frames decide: 01 is a fresh press and 10 a fresh release; 00
            // and 11 fall to the default.
            switch (keyHistory[i] & 3) {
                case 1:
                    switch (i) {
                        case 0:
                            leftHeld = true;
                            break;
                        case 1:
                            rightHeld = true;
                            break;
                        case 2:
                            upHeld = true;
                            break;
                        case 3:
                            downHeld = true;
                            break;
                        case 4:
                            fireHeld = true;
                            break;
                    }
                    break;
                case 2:
                    switch (i) {
                        case 0:
                            leftHeld = false;
                            break;
                        case 1:
                            rightHeld = false;
                            break;
                        case 2:
                            // Releasing up or down also ends its auto-repeat.
                            upRepeat = false;
                            upHeld = false;
                            break;
                        case 3:
                            downRepeat = false;
                            downHeld = false;
                            break;
                        case 4:
                            fireHeld = false;
                            break;
                    }
                    break;
                default:
                    // 255 means the key was down for 8 polls in a row; for up and down this turns
                    // repeat on, and it stays on until release.
                    if (keyHistory[i] == 255) {
                        switch (i) {
                            case 2:
                                upRepeat = true;
                                break;
                            case 3:
                                downRepeat = true;
                                break;
                        }
                    }
                    break;
            }
        }
    }

    private void prepareGraphics(Graphics g) {
        GameState.graphics = g;
        GameState.g3d = Graphics3D.getInstance();
        // The layout is computed once; renderFrame() forces a recompute after a resize by zeroing
        // screenWidth.
        if (this.screenWidth == 0) {
            this.screenWidth = getWidth();
            this.screenHeight = getHeight();
            // Center the 240x300 play area on the screen.
            this.offsetX = this.screenWidth - 240 >> 1;
            // A 320x480 screen gives offsets 40 and 90 and edges 280 and 390; a screen smaller
            // than the play area gives negative offsets.
            this.offsetY = this.screenHeight - 300 >> 1;
            this.rightEdge = this.offsetX + 240;
            this.bottomEdge = this.offsetY + 300;
            // Only a letterboxed layout needs the translation and black borders in renderFrame().
            this.letterboxed = this.offsetX != 0 || this.offsetY != 0;
        }
    }

    /**
     * Copies the off-screen buffer (MicroEmulator's flushGraphics() comes here) and flags a full
     * repaint; all drawing happens on the game thread in renderFrame().
     */
    public final synchronized void paint(Graphics g) {
        super.paint(g);
        // Flags a full flush so the next frame redraws everything.
        this.needsRepaint = true;
    }

    public final void renderFrame() {
        if (isShown()) {
            // The resize is handled here on the game thread rather than in sizeChanged(), so the
            // layout changes between frames.
            if (this.resized) {
                this.screenWidth = 0;
                prepareGraphics(getGraphics());
                this.needsRepaint = true;
                this.resized = false;
            }
            if (GameState.graphics == null) {
                prepareGraphics(getGraphics());
            }
            Graphics g = GameState.graphics;
            if (this.letterboxed) {
                if (this.needsRepaint) {
                    // The translation is reset to the screen origin first, since the previous
                    // frame left it at the play-area offset.
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.setColor(0);
                    // The top, bottom, left and right bars fill everything outside the play area.
                    g.fillRect(0, 0, this.screenWidth, this.offsetY);
                    g.fillRect(0, this.bottomEdge, this.screenWidth, this.screenHeight - this.bottomEdge);
                    g.fillRect(0, this.offsetY, this.offsetX, 300);
                    g.fillRect(this.rightEdge, this.offsetY, this.screenWidth - this.rightEdge, 300);
                    g.translate(this.offsetX, this.offsetY);
                } else {
                    // Sets the translation to exactly the offset, whatever it was before.
                    g.translate(-g.getTranslateX() + this.offsetX, -g.getTranslateY() + this.offsetY);
                }
            }
            if (!this.paused) {
                if (this.ticker != null) {
                    // The ticker's drawing replaces both the shared state and the scene while it
                    // runs.
                    this.ticker.render(this.needsRepaint);
                } else {
                    GameState.render(g);
                    if (!(this.currentScene == null || this.currentScene.finished)) {
                        this.currentScene.render(this.needsRepaint);
                    }
                }
                if (this.needsRepaint) {
                    flushGraphics();
                    this.needsRepaint = false;
                } else if (this.dirty) {
                    // The dirty rectangle is in play-area coordinates, so adding the offset
                    // converts it to screen coordinates for the partial flush.
                    flushGraphics(this.offsetX + this.dirtyRect.left, this.offsetY + this.dirtyRect.top, this.dirtyRect.right - this.dirtyRect.left, this.dirtyRect.bottom - this.dirtyRect.top);
                }
                this.dirty = false;
                this.dirtyRect.clear();
                return;
            }
            // Paused: scroll the pause message across the play area.
            g.setClip(0, 0, 240, 300);
            g.setColor(5267584);
            g.fillRect(0, 0, 240, 300);
            g.setColor(0);
            // A black copy 2 px down and right gives a shadow.
            g.drawString(this.pauseText, this.pauseTextX + 2, this.pauseTextY + 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(16316664);
            g.drawString(this.pauseText, this.pauseTextX, this.pauseTextY, Graphics.TOP | Graphics.LEFT);
            // Moves 4 px per frame, about 80 px per second at 50 ms frames, and wraps once the
            // whole text has passed the left edge.
            this.pauseTextX -= 4;
            if (this.pauseTextX < (-this.pauseTextWidth)) {
                this.pauseTextX = 240;
            }
            flushGraphics();
        }
    }

    public final void markDirty(int left, int top, int right, int bottom) {
        // Coordinates are play-area relative; renderFrame() adds the offset when flushing.
        this.dirtyRect.set(left, top, right, bottom);
        this.dirty = true;
    }

    public final void markDirtyRect(DirtyRect rect) {
        this.dirtyRect.set(rect.left, rect.top, rect.right, rect.bottom);
        this.dirty = true;
    }

    // Returns true and clears the keys if a select key (*, 0, fire or #) is down.
    public static boolean consumeSelect() {
        // Clearing all four keys makes one press act only once, even while the key stays held.
        if (!starKey && !key0Held && !fireHeld && !hashKey) {
            return false;
        }
        hashKey = false;
        fireHeld = false;
        key0Held = false;
        starKey = false;
        return true;
    }

    public final void setRequestedScene(int sceneIndex) {
        this.requestedScene = sceneIndex;
    }

    public final void run() {
        try {
            // This order fixes each scene's index; stopGame() relies on index 2 being the options
            // scene.
            this.scenes = new Scene[]{new MenuScene(), new GameplayScene(), new OptionsScene(), new CreditsScene()};
            for (int i = 0; i < this.scenes.length; i++) {
                this.scenes[i].index = i;
            }
            this.requestedScene = 0;
            while (true) {
                if (!this.paused) {
                    // Scene changes happen only here on the game thread, so setRequestedScene()
                    // just records the index.
                    if (this.requestedScene != this.currentSceneIndex) {
                        if (this.currentScene != null) {
                            this.currentScene.leave();
                        }
                        this.currentSceneIndex = this.requestedScene;
                        this.currentScene = this.scenes[this.currentSceneIndex];
                        this.currentScene.enter();
                        this.needsRepaint = true;
                    }
                    if (!this.currentScene.finished) {
                        this.currentScene.update();
                    }
                    frameStep();
                    GameState.update();
                    continue;
                }
                // While paused only frameStep() runs, which animates the banner and watches for
                // fire.
                frameStep();
            }
        } catch (Exception e) {
            // Any exception ends the game thread.
            return;
        }
    }

    protected final synchronized void sizeChanged(int newWidth, int newHeight) {
        // Only flags the change; renderFrame() recomputes the layout on its next frame.
        this.resized = true;
    }
}
