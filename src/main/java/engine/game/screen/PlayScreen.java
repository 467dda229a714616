/*
 * Runs the game world each frame: it updates visibility and hover state, moves the camera,
 * refreshes the viewport, collects what is visible, and draws the scene with a HUD panel on top.
 * Keys and taps go to the HUD, except for the menu triggers, which open a MenuScreen in mode 1 or
 * 3. On entry it resets the player's combo, picks the music for the level range, and refreshes the
 * HUD.
 */
package engine.game.screen;

import app.render.Rect2;
import app.render.Renderer;
import engine.GameLoop;
import engine.audio.SoundManager;
import engine.util.KeyState;
import engine.camera.CameraManager;
import engine.state.GameScreen;
import engine.state.ScreenManager;
import engine.menu.pages.StatusPanel;

public final class PlayScreen extends GameScreen {
	/**
	 * Static, so the same panel is kept across PlayScreen instances and is created only on the
	 * first entry.
	 */
	private static StatusPanel hud;

	public final void onKeyDown(int key) {
		hud.onSelect(key);
	}
	public final void onPointerHit(int x, int y) {
		// the top-left corner opens the menu
		if (Rect2.contains(new Rect2(0, 0, 50, 50), x, y)) {
			// Setting transitioning before the switch makes GameScreen.exit render this screen
			// into the tile map buffer and blur it, which gives MenuScreen its backdrop.
			GameScreen.transitioning = true;
			MenuScreen menu = new MenuScreen();
			menu.setPanelMode(1);
			ScreenManager.getInstance().setScreen(menu);
		} else {
			hud.onTouch(x, y);
		}
	}

	public final void onPause() {
		hud.onHide();
	}

	public final void onKeyUp(int key) {
		hud.onChange(key);
	}
	protected final void onEnter() {
		if (GameLoop.gameState.focus != null) {
			GameLoop.gameState.focus.resetCombo();
		}

		int level = GameLoop.gameState.levelId;
		// Levels outside every listed range, such as 16, 31, 46, 61 or anything above 65, fall
		// through to track 7.
		if (level < 2) {
			SoundManager.getInstance().playMusic(2);
		} else if (level >= 2 && level <= 15) {
			SoundManager.getInstance().playMusic(3);
		} else if (level >= 17 && level <= 30) {
			SoundManager.getInstance().playMusic(4);
		} else if (level >= 32 && level <= 45) {
			SoundManager.getInstance().playMusic(5);
		} else if (level >= 47 && level <= 60) {
			SoundManager.getInstance().playMusic(6);
		} else if (level >= 62 && level <= 65) {
			SoundManager.getInstance().playMusic(1);
		} else {
			SoundManager.getInstance().playMusic(7);
		}

		if (hud == null) {
			hud = new StatusPanel();
		}
		hud.update();
	}

	protected final void onUpdate() {
		GameLoop.gameState.computeVisibility();
		GameLoop.gameState.updateHover();
		CameraManager.getInstance().smoothFollow();
		GameLoop.gameState.tileMap.updateViewport(CameraManager.getInstance().cameraPos, false);
		GameLoop.gameState.collectVisible();
		if (KeyState.isPressed(65536)) {
			SoundManager.getInstance().playEffect(57);
			GameScreen.transitioning = true;
			MenuScreen menu = new MenuScreen();
			menu.setPanelMode(1);
			ScreenManager.getInstance().setScreen(menu);
		} else if (KeyState.isPressed(131072)) {
			SoundManager.getInstance().playEffect(57);
			GameScreen.transitioning = true;
			MenuScreen menu = new MenuScreen();
			menu.setPanelMode(3);
			ScreenManager.getInstance().setScreen(menu);
		}
	}

	protected final void onRender(Renderer d1) {
		GameLoop.gameState.renderAll(d1);
		// Leaving out the HUD while transitioning keeps it out of the frozen backdrop that exit
		// draws for the menu.
		if (!GameScreen.transitioning) {
			hud.draw(d1);
		}
	}
	protected final void onExit() {
		hud.show();
	}
}
