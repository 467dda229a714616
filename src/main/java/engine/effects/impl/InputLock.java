/*
 * Decides which units may take input. Disabled blocks everyone; restricted lets through only
 * BattleController and SummonUnit instances; with neither flag set, input stays open.
 */
package engine.effects.impl;

import app.render.Renderer;
import engine.effects2.Effect;
import engine.entity.Unit;
import engine.battle.BattleController;
import engine.battle.SummonUnit;

public final class InputLock extends Effect{

    public boolean restricted;

    public boolean disabled;
    
    public final void update() {
    }

    public final void draw(Renderer rend) {
    }

    public final boolean allowsInput(Unit unit) {
        if (disabled)
            return false;
        return !restricted || (unit instanceof BattleController || unit instanceof SummonUnit);
    }

    public final void undo() {
    }

    public final void reset() {
        // Only restricted is cleared; disabled stays set until EffectManager.unlockInput clears
        // it.
        restricted = false;
    }

}
