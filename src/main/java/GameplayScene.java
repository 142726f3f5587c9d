/*
 * Runs the playing field: each frame update() reads the held keys, moves a 12-pixel marker 4
 * pixels along each pressed axis, clamps it below the score band, and on overlap with the target
 * adds a point, places a new target and asks for a full repaint. render() then draws the whole
 * field, or between full repaints only the marker's old and new squares, reported to the screen
 * through one reused DirtyRect. drawnX and drawnY carry the last drawn position between the two
 * calls. enter() resets the round and queues the game music a second later; leave() drops anything
 * still queued.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game: steer the marker onto the target to score; the target then moves to a new place.
 */
final class GameplayScene extends Scene {
    private static final int SIZE = 12;
    private static final int STEP = 4;
    // The score stands above the field.
    private static final int FIELD_TOP = 20;
    int x;
    int y;
    int targetX;
    int targetY;
    int score;
    // Where the marker was last drawn.
    private int drawnX;
    private int drawnY;
    private DirtyRect moved = new DirtyRect();

    void enter() {
        this.finished = false;
        GameState.screen.startTicker();
        GameScreen.sound.loadTrack(1);
        // Centres the marker in the field below the score band: x = (240 - 12) / 2 = 114 and y =
        // (300 + 20 - 12) / 2 = 154.
        this.x = (240 - SIZE) / 2;
        this.y = (300 + FIELD_TOP - SIZE) / 2;
        this.drawnX = this.x;
        this.drawnY = this.y;
        placeTarget();
        this.score = 0;
        GameState.screen.stopTicker();
        GameScreen.sound.stopTrack(0);
        GameScreen.sound.queueTrack(1000, 1, -1);
    }

    void leave() {
        GameScreen.sound.pending.removeAllElements();
        GameScreen.sound.stopTrack(1);
    }

    private void placeTarget() {
        do {
            // nextInt's bound is exclusive, so the + 1 lets the target reach the far edges:
            // targetX runs 0 to 228 and targetY 20 to 288, the same ranges update() clamps the
            // marker to. The loop repeats until the new target does not overlap the marker, so it
            // cannot score on the frame it appears.
            this.targetX = GameState.random.nextInt(240 - SIZE + 1);
            this.targetY = FIELD_TOP + GameState.random.nextInt(300 - FIELD_TOP - SIZE + 1);
        } while (touchesTarget());
    }

    private boolean touchesTarget() {
        // Strict comparisons, so squares that only share an edge, such as x = 0 and targetX = 12,
        // do not count as touching.
        return this.x < this.targetX + SIZE && this.targetX < this.x + SIZE
                && this.y < this.targetY + SIZE && this.targetY < this.y + SIZE;
    }

    void update() {
        if (consumeBack()) {
            GameState.screen.setRequestedScene(0);
            return;
        }
        // The digits 1, 3, 7 and 9 move diagonally.
        int dx = 0;
        int dy = 0;
        // Opposite keys cancel, so left with 3 held gives dx = 0, and each axis moves at most one
        // step a side however many keys are held.
        if (GameScreen.leftHeld || GameScreen.key1Held || GameScreen.key7Held) {
            dx -= STEP;
        }
        if (GameScreen.rightHeld || GameScreen.key3Held || GameScreen.key9Held) {
            dx += STEP;
        }
        if (GameScreen.upHeld || GameScreen.key1Held || GameScreen.key3Held) {
            dy -= STEP;
        }
        if (GameScreen.downHeld || GameScreen.key7Held || GameScreen.key9Held) {
            dy += STEP;
        }
        this.x = Math.max(0, Math.min(240 - SIZE, this.x + dx));
        this.y = Math.max(FIELD_TOP, Math.min(300 - SIZE, this.y + dy));
        if (touchesTarget()) {
            this.score++;
            placeTarget();
            GameState.screen.needsRepaint = true;
        }
    }

    void render(boolean paintAll) {
        Graphics g = GameState.graphics;
        if (paintAll) {
            g.setColor(0xFFFFFF);
            g.setFont(Font.getDefaultFont());
            g.drawString("Score: " + this.score, 4, 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xE04040);
            g.fillArc(this.targetX, this.targetY, SIZE, SIZE, 0, 360);
        } else if (this.x != this.drawnX || this.y != this.drawnY) {
            // The old square is erased, and the dirty region is the union of the old and new
            // squares: a move from (114,154) to (118,154) marks 114,154 to 130,166. clear() comes
            // first because the rectangle is reused every frame.
            g.setColor(GameState.BACKGROUND);
            g.fillRect(this.drawnX, this.drawnY, SIZE, SIZE);
            this.moved.clear();
            this.moved.set(this.drawnX, this.drawnY, this.drawnX + SIZE, this.drawnY + SIZE);
            this.moved.set(this.x, this.y, this.x + SIZE, this.y + SIZE);
            GameState.screen.markDirtyRect(this.moved);
        } else {
            return;
        }
        g.setColor(0x40E080);
        g.fillRect(this.x, this.y, SIZE, SIZE);
        this.drawnX = this.x;
        this.drawnY = this.y;
    }
}
