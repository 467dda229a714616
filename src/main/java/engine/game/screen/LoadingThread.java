package engine.game.screen;

import engine.GameLoop;

/**
 * Loads level resources off the main loop, then marks the owning screen loaded.
 */
final class LoadingThread extends Thread {
	final LoadingScreen owner;
	LoadingThread(LoadingScreen screen) {
		super();
		this.owner = screen;
	}

	public final void run() {
		GameLoop.gameState.reload();

		// keep the loading screen up for at least three seconds
		long delay = 3000L;
		// Busy-waits and keeps one core busy until three seconds have passed since startTime.
		while (System.currentTimeMillis() - this.owner.startTime <= delay) {
		}

		LoadingScreen.markLoaded(this.owner);
	}
}
