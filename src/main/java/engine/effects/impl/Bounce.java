/*
 * Jolts the camera up and down for a set number of frames. Each update shifts the shared camera y
 * by the amplitude, with the sign set by frame parity, and undo takes the same shift back, so the
 * offset lasts only until undo runs.
 */
package engine.effects.impl;

import app.render.Point;
import app.render.Renderer;
import engine.camera.CameraManager;
import engine.effects2.Effect;

public final class Bounce extends Effect {

    public int frames;

    public int amplitude;

    {
        frames = 0;
        amplitude = 0;
    }

    public final void update() {
        if (frames > 0) {
            frames--;
            if (frames > 0) {
                Point cameraPos = CameraManager.getInstance().cameraPos;
                // Example: amplitude 4, frames 3 → update leaves 2 and adds 4; the next leaves 1
                // and subtracts 4; the one after reaches 0 and shifts nothing.
                cameraPos.y += (frames % 2 == 0) ? amplitude : -amplitude;
            }
        }
    }

    public final void draw(Renderer rend) {
    }

    public final void undo() {
        if (frames > 0) {
            CameraManager.getInstance().cameraPos.y -= (frames % 2 == 0) ? amplitude : -amplitude;
        }
    }

    public final void reset() {
        frames = 0;
        amplitude = 0;
    }
}
