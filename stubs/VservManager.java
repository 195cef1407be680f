import java.util.Hashtable;

/**
 * Stand-in for the Vserv ad SDK, an ad service that is not rebuilt here. It shows no ad: the
 * start screen goes straight on to the game, and the exit screen ends the MIDlet.
 */
public class VservManager {

    public static boolean startMainApp;

    private final LionDance midlet;

    public VservManager(LionDance midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        midlet.constructorMainApp();
        midlet.startMainApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
