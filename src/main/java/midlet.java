import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the handset starts: it creates the game screen and hands on the lifecycle calls.
 */
public final class midlet extends MIDlet {
    private GameScreen screen;

    protected void startApp() {
        // A later call comes after pauseApp(), when the application is shown again.
        if (this.screen == null) {
            this.screen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(this.screen);
            this.screen.startGame();
        } else {
            this.screen.resumeGame();
        }
    }

    protected void pauseApp() {
        this.screen.pauseGame();
    }

    // No throws clause, so the menu's Exit can call it.
    protected void destroyApp(boolean unconditional) {
        this.screen.stopGame();
    }
}
