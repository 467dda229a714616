/*
 * Shows a one-line text banner over a 400-pixel-wide strip at y 110 to 130. showBanner arms it for
 * 1000 ms unless a banner is already running, and drawBanner, called every frame, paints it and
 * clears all state once that time has passed.
 */
package engine.effects;

import app.render.Rect2;
import app.render.Renderer;

public final class Banner {
	public static String text;
	public static int duration = 0;
	public static boolean visible = false;
	public static long startTime = 0L;

	public static final void drawBanner(Renderer renderer) {
		if (visible) {
			renderer.drawGradient(0x80000000, new Rect2(
					0, 110, 400, 20));
			renderer.getGraphics().setColor(0xffffff);
			renderer.getGraphics().fillRect(0, 110, 400, 2);
			renderer.getGraphics().fillRect(0, 130, 400, 2);
			renderer.getGraphics().setColor(0xffffff);
			renderer.drawString(text, 200, 120, 3);
			long time = System.currentTimeMillis();
			// duration doubles as the busy flag, so setting it back to 0 here is what lets the
			// next showBanner call through; until then, new texts are ignored.
			if (time - startTime > duration) {
				visible = false;
				startTime = 0L;
				duration = 0;
			}
		}
	}

	public static final void showBanner(String text) {
		if (duration == 0) {
			Banner.duration = 1000;
			Banner.text = text;
			visible = true;
			startTime = System.currentTimeMillis();
		}
	}

}
