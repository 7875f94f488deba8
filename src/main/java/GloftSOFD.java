import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftSOFD extends MIDlet {
	static GloftSOFD instance;
	static Game gameScreen = null;
	static Display display = null;

	public GloftSOFD() {
		// Keeps a static handle to the MIDlet.
		instance = this;
	}

	public final void startApp() {
		if (display == null)
			display = Display.getDisplay(this);

		// First start: create the game screen and run its loop on its own thread
		if (gameScreen == null) {
			gameScreen = new Game();
			display.setCurrent(gameScreen);
			Thread t = new Thread(gameScreen);
			t.start();

			return;
		}
		// On a later start the thread already exists, so only the screen is shown again and the
		// game resumed.
		display.setCurrent(gameScreen);
		gameScreen.resumeGame();
	}

	public final void pauseApp() {
		notifyPaused();
		gameScreen.pauseGame();
	}

	public final void destroyApp(boolean bl) {
		// Saving is skipped if startApp never created the game screen.
		// The save is written under the loop's lock: a tick on a checkpoint writes the same store,
		// and the two writes at once leave a broken record.
		if (gameScreen != null && Game.shouldSaveOnExit)
			synchronized (gameScreen) {
				Game.saveState(true);
			}
		notifyDestroyed();
	}
}
