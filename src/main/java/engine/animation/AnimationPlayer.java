package engine.animation;

import app.render.FlagSet;
import app.render.Point;
import app.render.Renderer;

/**
 * Plays one animation of an atlas at a fixed point. Flag 4 is set each time the animation has
 * played to its end.
 */
public final class AnimationPlayer {
    public SpriteAtlas atlas;
    public short actionId;
    public short frame;
    public short delay;
    public final FlagSet flags = new FlagSet();
    private final Point position;
    /**
     * Scratch {frame, delay} handed to SpriteAtlas.advanceState, reused each tick.
     */
    private final short[] state = new short[2];

    public AnimationPlayer(SpriteAtlas atlas, int x, int y, int action) {
        this.atlas = atlas;
        this.position = new Point(x, y);
        setState(action);
    }

    /** Switches to another animation and starts it from its first frame. */
    public final void setState(int action) {
        actionId = (short) action;
        frame = 0;
        delay = 0;
        // Clears the end flag so the new animation reports its own end.
        flags.removeFlags(4);
    }

    /** One tick. */
    public final void update() {
        state[0] = frame;
        state[1] = delay;
        atlas.advanceState(actionId, state);
        frame = state[0];
        delay = state[1];
        // advanceState gives {0, 0} only after the last frame's last tick, so this marks one full
        // play; the flag stays set until setState.
        if (frame == 0 && delay == 0) {
            flags.addFlags(4);
        }
    }

    public final void draw(Renderer renderer) {
        // Always unflipped, with the atlas's default looks.
        atlas.drawPart(renderer, actionId, frame, position, false);
    }
}
