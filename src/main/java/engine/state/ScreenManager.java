/*
 * A single-instance manager that holds the current screen and the one before it. Switching exits
 * the old screen before entering the new one, and restorePrevious re-enters the same previous
 * instance.
 */
package engine.state;

public final class ScreenManager {
	public final void setScreen(GameScreen screen) {
		this.previous = null;
		this.previous = this.current;
		if (this.previous != null) {
			this.previous.exit();
		}

		this.current = screen;
		this.current.initScreen();
	}

	private ScreenManager() {
	}

	public static ScreenManager getInstance() {
		if (ScreenManager.instance == null) {
			ScreenManager.instance = new ScreenManager();
		}
		return ScreenManager.instance;
	}

	private GameScreen previous = null;
	private GameScreen current = null;

	private static ScreenManager instance;


	public final GameScreen getCurrent() {
		return this.current;
	}

	/**
	 * Calls onEnter again on the earlier instance; since the screen being left becomes previous,
	 * two calls in a row switch back and forth.
	 */
	public final void restorePrevious() {
		this.setScreen(this.previous);
	}
}
