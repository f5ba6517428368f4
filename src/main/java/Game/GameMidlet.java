/*
 * Entry point: the first start saves the Display for static use, builds the screen and runs its
 * loop on a new thread, and every start shows that screen again; destroyApp clears the flag that
 * ends the loop.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

	protected void startApp() {
		if (screen == null) {
			GameScreen.display = Display.getDisplay(this);
			screen = new GameScreen();
			new Thread(screen).start();
		}
		GameScreen.display.setCurrent(screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		GameScreen.running = false;
	}

	private GameScreen screen;
}
