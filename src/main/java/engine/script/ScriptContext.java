/*
 * Holds one unit's script state: the trigger entry index pc, the read positions for condition and
 * step bytes, and whether a block runs. getCode and getBlock index the unit's layer tables by pc.
 * tryStart asks the ScriptRunner singleton to scan for a block and reports whether one started.
 */
package engine.script;

import engine.GameLoop;
import engine.entity.Unit;

public final class ScriptContext {
    public Unit actor;
    public short blockStart;
    public short blockLength;
    public short resumeIndex;       // where to resume next
    public int pc;                  // executing entry index
    public short cursor;            // opcode read position
    public short blockCursor;       // block execution position
    public boolean running;

    public ScriptContext(Unit unit) {
        actor = unit;
    }

    /** True while this unit's script block runs. */
    public final boolean isLocked() {
        return running;
    }

    public final byte[] getCode() {
    	return GameLoop.gameState.tileState.getTriggers(actor.getLayer())[pc];
    }

    public final byte[] getBlock() {
        MapCodec codec = GameLoop.gameState.tileState;
        return codec.getBlocks(actor.getLayer())[pc];
    }

    /**
     * Declines for a negative layer, a block already running, or flag 2048 on the unit. Otherwise
     * the result is running as left by the scan.
     */
    public final boolean tryStart() {
        boolean started;
        if (actor.getLayer() >= 0
                && !running
                && !actor.getFlagSet().hasFlag(2048)) {
            ScriptRunner.getInstance().runScript(actor);
            started = running;
        } else {
            started = false;
        }
        return started;
    }
}
