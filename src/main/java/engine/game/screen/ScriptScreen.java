/*
 * Keeps the world drawn while ScriptRunner drives every frame. Entering resets the focused
 * object's combo when there is one, and onExit shows the quest markers again.
 */
package engine.game.screen;

import engine.GameLoop;
import engine.battle.SkillAction;
import engine.script.MapCodec;
import engine.script.ScriptRunner;
import engine.state.GameScreen;
import engine.menu.pages.StatusPanel;
import app.render.Renderer;

/**
 * Overlay screen that hands each update to ScriptRunner while keeping quest markers hidden.
 */
public final class ScriptScreen extends GameScreen {
    /**
     * Created on the first render where script variable 38 equals 1, then reused for later frames.
     */
    StatusPanel effects;

    @Override
    protected final void onEnter() {
        if (GameLoop.gameState.focus != null) {
            GameLoop.gameState.focus.resetCombo();
        }

        SkillAction.questMarkersShown = false;
    }

    @Override
    protected final void onUpdate() {
        ScriptRunner.getInstance().update();
    }

    @Override
    protected final void onRender(Renderer renderer) {
        GameLoop.gameState.renderAll(renderer);
        if (MapCodec.getVar(38) == 1) {
            if (this.effects == null) {
                this.effects = new StatusPanel();
            }

            this.effects.draw(renderer);
        }

    }

    @Override
    protected final void onExit() {
        SkillAction.questMarkersShown = true;
    }
}
