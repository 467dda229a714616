/*
 * Shakes the camera vertically with a decaying amplitude. Update shifts camera y by the amplitude,
 * with the sign set by parity; undo reverts it, lowers the amplitude on even frames and stops once
 * it reaches zero.
 */
package engine.effects.impl;

import app.render.Point;
import app.render.Renderer;
import engine.camera.CameraManager;
import engine.effects2.Effect;

public final class Shake extends Effect{

    public int frames = Integer.MAX_VALUE;

    public int amplitude = 5;

    public final void update() {
        if (frames > 0) {
            frames--;
            Point cameraPos = CameraManager.getInstance().cameraPos;
            cameraPos.y += (frames % 2 == 0) ? amplitude : -amplitude;
        }
    }

    public final void draw(Renderer rend) {
    }

    public final void undo() {
        if (frames > 0) {
            CameraManager.getInstance().cameraPos.y -= (frames % 2 == 0) ? amplitude : -amplitude;
            if (frames % 2 == 0) {
                amplitude--;
            } else {
                // Starting from amplitude 5, it loses 1 every two frames and stops on the tenth
                // update/undo pair.
                if (amplitude <= 0)
                    frames = 0;
            }
        }
    }

    public final void reset() {
        frames = 0;
        amplitude = 0;
    }
}
