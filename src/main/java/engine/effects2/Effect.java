package engine.effects2;

import app.render.Renderer;
import engine.entity.Unit;

/**
 * Base class for effects. Effects are updated and drawn each frame and may
 * filter which units get input.
 */

public abstract class Effect {
    /**
     * Called once per frame; implementations that move the camera must be reversible by undo().
     */
    public abstract void update();

    public abstract void draw(Renderer rend);

    public void drawBackground(Renderer rend) {
    }

    public boolean acceptsInput(Unit unit) {
        return true;
    }

    public boolean allowsInput(Unit unit) {
        return true;
    }

    /**
     * Reverts any per-frame change made by update(), so it can be applied once per frame after
     * drawing.
     */
    public abstract void undo();

    public boolean isComplete() {
        return true;
    }

    public abstract void reset();
}
