/*
 * Owns one of each effect and forwards every Effect call to all of them in a fixed order, so the
 * game loop drives them through this single instance. An input check passes only if every effect
 * agrees, and isComplete holds only when every effect is done. The setters below reach into
 * individual effects to start them; reset, resetAll and toggleSpeed also set the shared
 * GameLoop.frameRate.
 */
package engine.effects2;

import app.render.Point;
import app.render.Renderer;
import engine.GameLoop;
import engine.effects.impl.Bounce;
import engine.effects.impl.DialogCover;
import engine.effects.impl.Fade;
import engine.effects.impl.InputLock;
import engine.effects.impl.NumberEffect;
import engine.effects.impl.ScreenFlash;
import engine.effects.impl.Shake;
import engine.entity.Actor;
import engine.entity.Unit;

public final class EffectManager extends Effect {

    /**
     * Created lazily by getInstance and kept for later calls.
     */
    private static EffectManager instance;
    private Effect[] effects;
    private Bounce bounce = new Bounce();
    private DialogCover dialog = new DialogCover();
    private Shake shake = new Shake();
    private ScreenFlash flash = new ScreenFlash();
    private InputLock inputLock = new InputLock();
    private NumberEffect numbers = new NumberEffect();
    private Fade fade = new Fade();

    private EffectManager() {
        // The array order is the call order: bounce shifts the camera before shake, and undo
        // reverts them in the same order. In draw, fade paints after dialog and numbers and covers
        // them.
        effects = new Effect[] { bounce, dialog, shake, flash, inputLock,
                numbers, fade };
    }

    public static EffectManager getInstance() {
        if (instance == null)
            instance = new EffectManager();
        return instance;
    }

    public final void update() {
        for (int i = 0; i < effects.length; i++) {
            effects[i].update();
        }
    }

    public final void drawBackground(Renderer rend) {
        for (int i = 0; i < effects.length; i++) {
            effects[i].drawBackground(rend);
        }

    }

    /**
     * Units are checked against each effect's acceptsInput; any other Actor passes because the
     * instanceof test fails. Of these effects, only ScreenFlash overrides acceptsInput.
     */
    public final boolean acceptsAllInput(Actor actor) {
        for (int i = 0; i < effects.length; i++) {
            if (actor instanceof Unit && !effects[i].acceptsInput((Unit) actor))
                return false;
        }
        return true;
    }

    public final void draw(Renderer rend) {
        for (int i = 0; i < effects.length; i++) {
            effects[i].draw(rend);
        }
    }

    /**
     * Only ScreenFlash overrides isComplete here, so this is false while a flash is running.
     */
    public final boolean isComplete() {
        for (int i = 0; i < effects.length; i++) {
            if (!effects[i].isComplete()) {
                return false;
            }
        }
        return true;
    }

    public final boolean allowsInput(Unit unit) {
        for (int i = 0; i < effects.length; i++) {
            // Only InputLock overrides allowsInput here, so the result comes down to its disabled
            // and restricted flags.
            if (!effects[i].allowsInput(unit)) {
                return false;
            }
        }
        return true;
    }

    public final void undo() {
        for (int i = 0; i < effects.length; i++) {
            effects[i].undo();
        }
    }

    public final void reset() {
        for (int i = 0; i < effects.length; i++) {
            effects[i].reset();
        }
        // Restores normal speed, undoing any toggleSpeed.
        GameLoop.frameRate = 24;
    }

    /**
     * Unlike reset(), only bounce, flash and the input restriction are cleared; shake, dialog,
     * fade and numbers keep their state.
     */
    public final void resetAll() {
        bounce.reset();
        flash.reset();
        inputLock.reset();
        GameLoop.frameRate = 24;
    }

    // Bounce
    public final void setBounce(int frames, int amplitude) {
        // A zero leaves that field as it is, so one call can change only the length or only the
        // amplitude, and neither can be set to 0 here.
        if (frames != 0)
            bounce.frames = frames;
        if (amplitude != 0)
            bounce.amplitude = amplitude;
    }

    // Dialog
    public final void setDialogPhase(int phase) {
        dialog.phase = phase;
    }

    // Fade
    public final void fadeOut(int frames) {
        fade.fadeOut(frames);
    }

    public final void fadeIn(int frames) {
        fade.fadeIn(frames);
    }

    // Flash
    public final void flashScreen(int frames, int color) {
        // An override of -1 makes the flash fill use the same value on every frame.
        flashScreen(frames, color, -1);
    }

    /**
     * Calling while a flash is showing ends it instead of starting a new one; the new arguments
     * are then ignored.
     */
    public final void flashScreen(int frames, int color, int altColor) {
        // If already in progress, set to end
        if (flash.frames > 0) {
            flash.frames = -1;
        } else {
            flash.frames = frames;
            flash.value = color;
            flash.altValue = altColor;
        }
    }

    // Shake
    public final void startShake() {
        // Restarts even a running shake at full strength; it then decays on its own through
        // Shake.undo.
        shake.frames = Integer.MAX_VALUE;
        shake.amplitude = 5;
    }

    // InputLock
    public final void toggleInputLock() {
        // Each call flips the restriction, so calls must pair up; lockInput and unlockInput use a
        // separate flag that blocks input regardless.
        inputLock.restricted = !inputLock.restricted;
    }

    public final void lockInput() {
        inputLock.disabled = true;
    }

    public final void unlockInput() {
        inputLock.disabled = false;
    }

    // Numbers
    public final void releaseSequence() {
        numbers.releaseSequence();
    }

    public final void clearSequence() {
        numbers.clearSequence();
    }

    public final void addLargeDigits(int value, Point position) {
        // Base 2 picks DigitItem's third base offset and spacing (30 and 20); addDigits uses base
        // 1 (20 and 10).
        numbers.addDigits(2, value, position);
    }

    public final void addDigits(int value, Point position) {
        numbers.addDigits(1, value, position);
    }

    public final void findOrAddItem(int kind, Point position) {
        // The item is returned by numbers but dropped here; only the add-or-restart takes effect.
        numbers.findOrAddItem(kind, position);
    }

    public final void addRandomItem(Point position) {
        numbers.addRandomItem(position);
    }

    /** Plays animation type of table kind once at a world position; kind is 3 when left out. */
    public final void addItem(int kind, int type, Point position) {
        numbers.addItem(kind, type, position);
    }

    public final void addItem(int type, Point position) {
        numbers.addItem(type, position);
    }

    public final void showSequence(int value, Point position) {
        numbers.showSequence(value, position);
    }

    // Speed
    public static void toggleSpeed() {
        // Switches between 24 and 12; any other rate becomes 24.
        if (GameLoop.frameRate == 24)
            GameLoop.frameRate = 12;
        else
            GameLoop.frameRate = 24;
    }

}
