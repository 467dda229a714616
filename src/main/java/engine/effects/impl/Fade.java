package engine.effects.impl;

import app.render.Renderer;
import engine.effects2.Effect;

/**
 * Steps an overlay alpha linearly from start toward the other end over a set number of frames.
 */
public final class Fade extends Effect {

    private int start, step, level;

    private int remaining = -1;

    public final void update() {
        if (remaining >= 0) {
            remaining--;
            if (remaining >= 0) {
                // Fade in over 5 frames: step 51, level goes 204, 153, 102, 51, 0.
                level = 255 - start + remaining * step;
            }
        }
    }

    public final void draw(Renderer rend) {
        // Full and zero levels skip the gradient: black fill or no drawing at all.
        if (level == 255) {
            rend.fillScreen(0);
            return;
        } else if (level == 0) {
            return;
        }
        rend.drawGradient(level << 24, Renderer.screenBounds);
    }

    public final void undo() {
    }

    public final void fadeOut(int frames) {
        remaining = frames;
        start = 0;
        // Frames must be nonzero or this divides by zero; integer division may make the first step
        // a little larger than the rest.
        step = -255 / remaining;
    }

    public final void fadeIn(int frames) {
        remaining = frames;
        start = 255;
        step = start / remaining;
    }

    public final void reset() {
        remaining = -1;
    }

}
