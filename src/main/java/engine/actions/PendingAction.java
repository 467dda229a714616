/*
 * Models a one-shot action fixed at a map position. The constructor picks a random id from one row
 * of pairSetC, moveTo marks the action triggered once GameAssets.renderAndCheck reports a hit, and
 * tick then applies the id's effect when the frame's bounds meet the focus's safe bounds. After
 * the effect runs, isActive turns false, and ActionQueue.takeFinished then drops the action.
 */
package engine.actions;

public final class PendingAction implements engine.entity.Tickable, engine.entity.Actor {

    private app.render.Point position;

    /**
     * Set once renderAndCheck succeeds; tick does nothing until then.
     */
    private boolean done;

    /**
     * Set once the effect has been applied; it makes isActive false and stops both moveTo and
     * tick.
     */
    private boolean finished;

    private short skillId;

    private int frames;

    /**
     * Passed to renderAndCheck on every call, and its first element is later used for the
     * corner-range lookup in tick.
     */
    private short[] buffer;

    public PendingAction(app.render.Point position, int tableIndex) {

        this.position = position;
        this.done = false;
        this.finished = false;

        // Picks a random position in row tableIndex of pairSetC, bounded by that row's length; the
        // value stored there becomes skillId.
        short index = (short) engine.audio.GameUtil.randomInt(engine.map.TileTables.pairSetC[tableIndex].length);

        this.skillId = engine.map.TileTables.pairSetC[tableIndex][index];
        // The frame number is derived from the id: skillId 3 gives frames 6, and moveTo raises it
        // to 7 when the action triggers.
        this.frames = skillId * 2;
        this.buffer = new short[2];
    }

    @Override
    public final void moveTo(app.render.Renderer renderer, app.render.Point target, boolean flag) {
        // The render check runs before the done test, so it still runs on every call until
        // finished; the state changes only on the first successful check.
        if (finished || !engine.map.GameAssets.instance().renderAndCheck(renderer, 9, frames, target, buffer, false) || done)
            return;

        done = true;
        frames++;
    }

    public final boolean isActive() {
        return !finished;
    }

    @Override
    public final void tick() {

        // Acts only after moveTo has triggered the action and before its effect has been applied.
        if (!(done && !finished)) return;

        short[] frameData = engine.map.GameAssets.instance().getAnimation(9).getCornerRanges((byte) 1, frames, buffer[0]);
        // Shifts the animation's corner ranges from local coordinates to this action's map
        // position before building the rectangle.
        engine.audio.GameUtil.offsetBounds(frameData, (short) position.x, (short) position.y);

        app.render.Rect2 bounds = new app.render.Rect2(frameData);

        // Without an intersection, finished stays false and the same check repeats on the next
        // tick.
        if (bounds.intersects(engine.GameLoop.gameState.focus.getSafeBounds())) {

            engine.menu.pages.StatusPanel.addMessage(engine.map.TileTables.frameNames[skillId][0]);

            // Id 7 starts battle 6 in place of the second message and the health and stamina
            // change used by every other id.
            if (skillId == 7) {
                engine.state.GameScreen.startBattle(6);
            } else {

                engine.state.GameScreen.addMessage(engine.map.TileTables.frameNames[skillId][1]);
                engine.GameLoop.gameState.focus.adjustHealthAndStamina(engine.map.TileTables.frameSetA[skillId][10], engine.map.TileTables.frameSetA[skillId][11] );
            }

            // Once this is set, isActive returns false and takeFinished removes the action from
            // the queue.
            finished = true;
        }
    }

    @Override
    public final app.render.Point getPosition() {
        return position;
    }

    @Override
    public final short getState() {
        return 0;
    }

    @Override
    public final short getY() {
        return (short) position.y;
    }
}
