/*
 * Base for every screen: ScreenManager calls initScreen, tick, render and exit, and these wrap the
 * subclass hooks. While a battle overlay is active, static inBattle routes pointer input and
 * updates to it instead of the screen, and render shows only its popup when one is up. A static
 * message queue shows one message at a time for two seconds over any screen. The transitioning and
 * reloadPending flags make exit draw the leaving screen into the tile map buffer, blurred for
 * transitions, so the next screen can show it as a backdrop.
 */
package engine.state;

import app.render.Renderer;
import engine.GameLoop;
import engine.map.TileMap;
import engine.map.UiLayout;
import engine.game.screen.PaymentScreen;
import engine.ui.widget.HudRenderer;

import java.util.Vector;

public abstract class GameScreen {
	public static boolean inBattle;
	public static PaymentScreen battle;
	public static boolean reloadPending;
	public static boolean transitioning;
	protected abstract void onUpdate();
	public void onKeyUp(int key) {
	}
	protected abstract void onExit();
	protected void onPointerHit(int x, int y) {
	}
	public void onPause() {
	}
	public void onKeyDown(int key) {
	}
	protected abstract void onEnter();

	/**
	 * Taps go either to the battle overlay or to the screen, never to both.
	 */
	public final void onPointerDown(int x, int y) {
		if (GameScreen.inBattle) {
			GameScreen.battle.onPointerHit(x, y);
		} else {
			this.onPointerHit(x, y);
		}
	}
	public final void initScreen() {
		this.onEnter();
	}

	public final void render(Renderer d1) {
		if (GameScreen.inBattle && GameScreen.battle.isPopupShown()) {
			GameScreen.battle.drawPopup(d1);
		} else {
			this.onRender(d1);
			HudRenderer.drawFrame(d1);
			// show the oldest queued message while its timer runs
			if (messageTimer > 0) {
				UiLayout.getInstance().drawLayer(d1, 10);
				if (UiLayout.getInstance().isReady(10, 1)) {
					UiLayout.getInstance().drawCenteredText(d1, (String)GameScreen.messages.elementAt(0));
				}
			}
		}
	}

	public final void exit() {
		// Each flag is cleared after one use. The leaving screen is rendered into the buffer
		// before onExit releases its resources.
		if (GameScreen.reloadPending || GameScreen.transitioning) {
			TileMap.fullRedraw = true;
			this.onRender(GameLoop.gameState.tileMap.getBufferGraphics());
			if (GameScreen.transitioning) {
				GameLoop.gameState.tileMap.getBufferGraphics().applyBlur(GameLoop.gameState.tileMap.getBufferImage());
			}
			GameScreen.transitioning = false;
			GameScreen.reloadPending = false;
		}
		this.onExit();
	}
	public final void tick() {
		if (GameScreen.inBattle) {
			GameScreen.battle.onUpdate();
		} else {
			// The head message is removed on the tick its timer reaches zero, and the same tick
			// starts the timer for the next one.
			if (messageTimer > 0 && --messageTimer == 0) {
				GameScreen.messages.removeElementAt(0);
			}

			if (messageTimer == 0 && GameScreen.messages.size() > 0) {
				// Each message lasts two seconds of ticks; for example, at 30 frames per second
				// that is 60 ticks.
				messageTimer = GameLoop.frameRate * 2;
				UiLayout.getInstance().resetCell(10, 1);
			}
			this.onUpdate();
		}
	}
	protected abstract void onRender(Renderer d1);

	/**
	 * Ignored while a battle is already running, so only one overlay exists at a time.
	 */
	public static void startBattle(int itemIndex) {
		if (!GameScreen.inBattle) {
			GameScreen.inBattle = true;
			GameScreen.battle = new PaymentScreen();
			GameScreen.battle.selectAndPay(itemIndex);
		}
	}

	protected static int messageTimer;

	protected static Vector messages = new Vector();
	public static void endBattle() {
		GameScreen.inBattle = false;
		GameScreen.battle = null;
	}

	/**
	 * Appends to the end of the queue, so messages are shown in the order they were added.
	 */
	public static final void addMessage(String message) {
		GameScreen.messages.insertElementAt(message, GameScreen.messages.size());
	}
}
