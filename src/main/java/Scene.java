/**
 * A screen of the game; GameScreen.run() creates one of each and switches between them.
 */
abstract class Scene {
    // The scene's id for GameScreen.setRequestedScene().
    int index;
    // A finished scene is neither updated nor drawn until another is requested.
    boolean finished;

    abstract void enter();

    void leave() {
    }

    abstract void update();

    // Draws everything when paintAll, else only what changed, marking it dirty.
    abstract void render(boolean paintAll);

    // Takes one press of either soft key, the Back key.
    static boolean consumeBack() {
        if (GameScreen.soft1Held) {
            GameScreen.soft1Held = false;
            return true;
        }
        if (GameScreen.soft2Held) {
            GameScreen.soft2Held = false;
            return true;
        }
        return false;
    }
}
