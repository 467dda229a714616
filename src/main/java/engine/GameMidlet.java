package engine;

import app.midlet.Midlet;
import b.a.a.Display;

/**
 * The game's MIDlet, named in assets/META-INF/MANIFEST.MF: shows the game canvas and runs its loop.
 */
public final class GameMidlet extends Midlet {
	private GameLoop loop;

	protected final void startApp() {
		// The canvas is kept across restarts; each startApp starts a new loop thread on it.
		if (loop == null) {
			loop = new GameLoop();
		}
		Display.getInstance().setCurrent(loop);
		loop.start();
	}

	protected final void destroyApp() {
		if (loop != null) {
			// Returns once the loop thread has ended.
			loop.stop();
		}
	}
}
