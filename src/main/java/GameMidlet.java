/*
 * Application entry point: the constructor stores the running instance and builds the game canvas.
 * startApp shows that canvas, pauseApp passes the pause on to it, and quit runs the canvas cleanup
 * before ending the app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    public static GameCanvas gameScreen;
    public static Display display;
    public static GameMidlet instance;

    public GameMidlet() {
        instance = this;
        gameScreen = new GameCanvas();
        display = Display.getDisplay(this);
    }

    protected void startApp() {
        display.setCurrent(gameScreen);
    }

    protected void pauseApp() {
        if(gameScreen != null)
            gameScreen.pause();
    }

    protected void destroyApp(boolean force) {
        GameCanvas.cleanup();
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        // Cleared last, because both calls above go through instance.
        instance = null;
    }

}
