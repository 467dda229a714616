package engine.effects;

import app.render.Point;
import app.render.Renderer;
import engine.audio.SoundManager;
import engine.map.GameAssets;

/**
 * Singleton overlay drawn at a fixed point; its sound plays once per reset.
 * Played when the player enters overdrive; draw returns true once the animation has run out.
 */
public final class OverdriveIntro {
	private static OverdriveIntro instance;
	Point position;
	private short[] bounds;
	private boolean initialized;

	public static OverdriveIntro getInstance() {
		if (instance == null) {
			instance = new OverdriveIntro();
		}
		return instance;
	}

	private OverdriveIntro() {
		// bounds is the animation state handed to renderAndCheck on every draw.
		this.bounds = new short[2];
		this.initialized = false;
		reset();
	}

	public final boolean draw(Renderer renderer) {
		if (!this.initialized) {
			// The effect plays on the first draw after a reset, not on every frame.
			SoundManager.getInstance().playEffect(59);
			this.initialized = true;
		}
		// Returns renderAndCheck's result, which the class comment says becomes true once the
		// animation has run out.
		return GameAssets.instance().renderAndCheck(renderer, 8, 7, position, bounds, false);
	}

	public final void reset() {
		// A fresh bounds array and position restart the animation and allow the sound to play
		// again.
		this.bounds = new short[2];
		// (200, 120) is half of the 400 by 240 view used by CameraManager.
		position = new Point(200, 120);
		this.initialized = false;
	}

}
