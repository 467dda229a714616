package engine;

import app.render.Renderer;
import app.state.StateHolder;
import b.a.a.Image;
import b.a.a.Graphics;
import engine.effects.Banner;
import engine.effects.ButtonController;
import engine.game.screen.TitleScreen;
import engine.map.GameAssets;
import engine.map.LevelScene;
import engine.map.PhraseTable;
import engine.map.ResourceTable;
import engine.map.TileLayerLoader;
import engine.map.UiLayout;
import engine.map.TileTables;
import engine.quest.QuestManager;
import engine.state.GameScreen;
import engine.state.ScreenManager;
import engine.util.KeyState;

/**
 * The game's canvas and main loop. Its thread loads the start-up tables once, shows the title, then
 * ticks and paints the current screen frameRate times a second. Ticks, paints and input all hold
 * this canvas's lock, so screens see one event at a time; while hidden nothing is ticked or painted.
 */
public final class GameLoop extends StateHolder implements Runnable {
	public static LevelScene gameState;
	/**
	 * Ticks per second; 24 gives a frame budget of 1000 / 24 = 41 ms.
	 */
	public static int frameRate = 24;
	private final Renderer renderer = new Renderer();
	private Image buffer;
	/** The running loop's thread; a new start ends the loop before it, stop ends it and waits for it. */
	private static volatile Thread thread;
	private volatile boolean hidden;

	public final void start() {
		thread = new Thread(this, "GameLoop");
		thread.start();
	}

	public final void stop() {
		// Clearing thread makes run's loop check fail after the current frame.
		Thread t = thread;
		thread = null;
		try {
			if (t != null) {
				// Must not be called on the loop thread: joining itself would wait forever.
				t.join();
			}
		} catch (InterruptedException e) {
		}
	}

	public final void run() {
		// Loads under the lock, so input handlers wait until tables and the title screen exist.
		synchronized (this) {
			TileTables.load("/res/tables.bin");
			TileLayerLoader.load("/res/layers.bin");
			GameAssets.instance().load("/res/index.bin");
			UiLayout.getInstance().load("/res/ui.bin", "/res/ui_res.bin");
			PhraseTable.load("/res/phrases.bin");
			ResourceTable.load("/res/strings.bin");
			QuestManager.getInstance().load("/res/quests.bin");
			// Set last, after every table has loaded.
			ScreenManager.getInstance().setScreen(new TitleScreen());
		}
		// Runs only while this thread is the registered one; start or stop replaces it.
		while (thread == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			if (!hidden) {
				try {
					synchronized (this) {
						ScreenManager.getInstance().getCurrent().tick();
						// Runs after the tick and before paint, inside the lock, so no key event
						// lands between them.
						KeyState.endFrame();
						paint(getGraphics());
					}
					// Pushed outside the lock; input handlers may run while the screen is copied.
					flushGraphics();
				} catch (RuntimeException e) {
					// A failing frame is logged and the loop goes on with the next one.
					e.printStackTrace();
				}
			}
			try {
				// Sleeps what is left of the budget, at least 1 ms: a 30 ms frame at 24 fps sleeps
				// 41 - 30 = 11 ms.
				Thread.sleep(Math.max(1, 1000 / frameRate - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
				// An interrupt ends the loop without clearing thread.
				return;
			}
		}
	}

	/** Draws the frame off screen, then shows it in one copy, so the view never shows half a frame. */
	public final synchronized void paint(Graphics g) {
		GameScreen screen = ScreenManager.getInstance().getCurrent();
		if (screen != null) {
			// Made once at the first painted size; later size changes keep that buffer.
			if (buffer == null) {
				buffer = Image.createImage(getWidth(), getHeight());
				renderer.setGraphics(buffer.getGraphics());
			}
			screen.render(renderer);
			Banner.drawBanner(renderer);
			// Anchor 20 is MIDP TOP | LEFT (16 + 4).
			g.drawImage(buffer, 0, 0, 20);
		}
	}

	public final synchronized void keyPressed(int keyCode) {
		KeyState.keyDown(keyCode);
		GameScreen screen = ScreenManager.getInstance().getCurrent();
		if (screen != null) {
			screen.onKeyDown(keyCode);
		}
	}

	public final synchronized void keyReleased(int keyCode) {
		KeyState.keyUp(keyCode);
		GameScreen screen = ScreenManager.getInstance().getCurrent();
		if (screen != null) {
			screen.onKeyUp(keyCode);
		}
	}

	public final synchronized void pointerPressed(int x, int y) {
		GameScreen screen = ScreenManager.getInstance().getCurrent();
		if (screen != null) {
			// ButtonController sees the press before the screen does; releases go to it alone.
			ButtonController.getInstance().onPress(x, y);
			screen.onPointerDown(x, y);
		}
	}

	public final synchronized void pointerReleased(int x, int y) {
		if (ScreenManager.getInstance().getCurrent() != null) {
			ButtonController.getInstance().onRelease(x, y);
		}
	}

	public final synchronized void hideNotify() {
		// Set first, so the loop skips ticks from now on.
		hidden = true;
		GameScreen screen = ScreenManager.getInstance().getCurrent();
		if (screen != null) {
			screen.onPause();
		}
		// Clears held keys and the selection so nothing stays pressed after resuming.
		KeyState.reset();
		ButtonController.clearSelection();
	}

	public final void showNotify() {
		// Not synchronized; the loop's next pass reads the volatile flag.
		hidden = false;
	}
}
