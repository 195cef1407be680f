/*
 * Midlet entry point that goes through VservManager before starting the game. startApp and
 * pauseApp reach the game only while VservManager.startMainApp is set. showExitAd destroys the
 * game screen before handing over to VservManager's showAtEnd.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class LionDance extends MIDlet {
   
    private boolean needsStart;
    private GameScreen gameScreen;
	
	/**
	 * Static, so showAtStart is requested at most once per process even if startApp runs again.
	 */
	static boolean isStartInstanceRunning;
    static Hashtable configHashTable;
	public void showExitAd()
	{
		destroyApp(true);
		configHashTable = new Hashtable();
		configHashTable.put("appId","YOUR_APP_ID");
		new VservManager(this, configHashTable).showAtEnd();
	}
	public void pauseApp()
	{
		if (!VservManager.startMainApp)
			return;
		pauseMainApp();
	}
	public void destroyApp(boolean unconditional)
	{
		destroyMainApp(unconditional);
	}
	protected void startApp()
	{
		if (VservManager.startMainApp)
		{
			startMainApp();
			return;
		}
		if (isStartInstanceRunning)
			return;
		isStartInstanceRunning = true;
		configHashTable = new Hashtable();
		configHashTable.put("appId","YOUR_APP_ID");
		new VservManager(this, configHashTable).showAtStart();
	}	
	public void startMainApp() {
        // Runs only after constructorMainApp has set needsStart; clearing it afterwards makes
        // later calls leave the existing screen alone.
        if (needsStart) {
            Display display = Display.getDisplay(this);

            // create our canvas object
            gameScreen = new GameScreen(this, display);

            // start animation and show it on the display
            gameScreen.startAnimation();
            // The animation thread is already running before the menu screens are built; keys stay
            // ignored until it reaches phase 2.
            display.setCurrent(gameScreen);

            // do library initialization
            gameScreen.initScreens();

            needsStart = false;
        }
	}
	public void pauseMainApp()
	{
	}
	public void destroyMainApp(boolean unconditional)
	{
        if (gameScreen != null) {
            gameScreen.shutdown();
            gameScreen = null;
        }
	}
	public void constructorMainApp()
	{
        needsStart = true;
        gameScreen = null;
	}
}
