/*
 * Fills the screen with a color behind other drawing for a number of frames. While it runs, only
 * MonsterUnit, BattleController and SummonUnit instances accept input, and isComplete reports
 * false.
 */
package engine.effects.impl;

import app.render.Renderer;
import engine.effects2.Effect;
import engine.entity.Unit;
import engine.battle.BattleController;
import engine.battle.MonsterUnit;
import engine.battle.SummonUnit;

public final class ScreenFlash extends Effect{

    public int frames;

    public int value;

    public int altValue;
    
    public final void update() {
        if (frames > 0) {
            frames--;
        }
    }

    public final void drawBackground(Renderer rend) {
        // Frames 4, 3, 2, 1 give value, altValue, value, altValue; an altValue of -1 means value
        // on every frame. Frames of -1 count as finished.
        if (frames > 0)
            rend.fillScreen((frames % 2 == 0) ? value : (altValue == -1) ? value : altValue);
    }

    public final boolean acceptsInput(Unit unit) {
        return frames > 0 ? 
                (unit instanceof MonsterUnit || unit instanceof BattleController || unit instanceof SummonUnit) 
                : true;
    }

    public final void draw(Renderer rend) {
    }

    public final boolean isComplete() {
        return frames <= 0;
    }

    public final void undo() {
    }

    public final void reset() {
        frames = 0;
    }
}
