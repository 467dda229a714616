/*
 * Draws a pause-style menu over the frozen scene held in the tile map's buffer image, passing taps
 * to a MenuPanel and keeping active projectiles ticking and drawn. The panel exists only after
 * setPanelMode, so that call must come before the screen is entered.
 */
package engine.game.screen;

import app.render.Renderer;
import engine.GameLoop;
import engine.core.projectile.Projectile;
import engine.core.projectile.ProjectileManager;
import engine.camera.CameraManager;
import engine.state.GameScreen;
import engine.ui.widget.HudRenderer;
import engine.menu.pages.MenuPanel;

public final class MenuScreen extends GameScreen {
	private MenuPanel menuPanel;
	int selection;

	public MenuScreen() {
		this.selection = 0;
	}

	public final void onPointerHit(int x, int y) {
		this.menuPanel.onTouch(x, y);
	}
	protected final void onEnter() {
	}

	protected final void onUpdate() {
		this.menuPanel.build();
		Projectile[] array = ProjectileManager.getInstance().collectActive();
		if (array != null) {
			for (int i = 0; i < array.length; ++i) {
				array[i].tick();
			}
		}
	}

	protected final void onRender(Renderer d1) {
		d1.fillRect(Renderer.screenBounds);
		// The buffer holds the scene that the previous screen drew into it during its exit, so the
		// game world shows behind the menu without being simulated again.
		d1.drawImage(GameLoop.gameState.tileMap.getBufferImage(), 0, 0, 0);
		this.menuPanel.draw(d1);
		Projectile[] array = ProjectileManager.getInstance().collectActive();
		if (array != null) {
			for (int i = 0; i < array.length; ++i) {
				array[i].moveTo(d1, array[i].getPosition(), false);
			}
		}
	}
	protected final void onExit() {
		HudRenderer.reset();
		// Forcing a full viewport update replaces the frozen backdrop with a live view for the
		// screen that comes next.
		GameLoop.gameState.tileMap.updateViewport(CameraManager.getInstance().cameraPos, true);
	}
	/**
	 * Creates the panel on the first call and reuses it after that; onUpdate, onRender and
	 * onPointerHit use it without a null check.
	 */
	public final void setPanelMode(int mode) {
		if (this.menuPanel == null) {
			this.menuPanel = new MenuPanel();
		}
		this.menuPanel.selectSkill(mode);
	}
}
