/*
 * Shows a tip image over a story background until the player taps, then replaces itself with a new
 * TitleScreen; both images are loaded on entry and released on exit.
 */
package engine.game.screen;

import app.render.Renderer;
import b.a.a.Image;
import engine.audio.GameUtil;
import engine.state.GameScreen;
import engine.state.ScreenManager;

/**
 * One-shot tip screen. Any tap moves on to TitleScreen.
 */
public final class ClearTipScreen extends GameScreen {
	private Image tipImage;
	private Image bgImage;
	protected final void onEnter() {
		tipImage = GameUtil.loadImage("/img/clear_up_tip.png");
		bgImage = GameUtil.loadImage("/img/story_bg_2.png");
	}

	protected final void onRender(Renderer d1) {
		d1.fillScreen(0);
		d1.drawImage(this.bgImage, 0, 0, 20);
		d1.drawImage(this.tipImage, 200, 120, 3);
	}
	public final void onPointerHit(int x, int y) {
		super.onPointerHit(x, y);
		// The base handler runs first; the switch through ScreenManager then calls onExit, which
		// drops both images.
		ScreenManager.getInstance().setScreen(new TitleScreen());
	}
	protected final void onExit() {
		tipImage = null;
		bgImage = null;
	}

	protected final void onUpdate() {
	}
}
