/*
 * Keeps two lists of EffectItem animations and plays them through GameAssets on every draw. items
 * is a free pool filled by the add methods. sequence holds a type-0 item followed by the digits of
 * a number, fixed to the screen, and when a draw empties it the static callback runs. Each draw
 * moves items by their speed, renders them and drops those whose animation has ended; update does
 * nothing, so animations advance only when draw is called.
 */
package engine.effects.impl;

import app.render.Point;
import app.render.Renderer;
import engine.audio.GameUtil;
import engine.camera.CameraManager;
import engine.effects2.Effect;
import engine.map.GameAssets;

import java.util.Vector;

public final class NumberEffect extends Effect {

    /**
     * Static, so every instance shares it; it runs only on the draw where sequence goes from
     * non-empty to empty.
     */
    public static Callback callback;
    
    private Vector items = new Vector();
    
    private Vector sequence = new Vector();
    
    public final void update() {
    }

    public final void draw(Renderer rend) {
        if (items.size() > 0) {
            applyItems(rend, items);
        }
        if (sequence.size() > 0) {
            applyItems(rend, sequence);
            if (sequence.size() == 0 && callback != null)
                callback.run();
        }
    }

    // Draws every item and removes those whose animation has finished.
    private static void applyItems(Renderer rend, Vector vector) {
        int top, removeCount = 0;
        Point cameraPos = CameraManager.getInstance().cameraPos;
        // Indices to drop are collected first so the loop index stays valid while iterating; each
        // item adds at most one, so the list size is enough.
        int[] nodes = new int[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            EffectItem number = (EffectItem)vector.elementAt(i);
            // Speed is added to the stored position, so an item drifts by speed on every draw.
            number.position.y += number.speed;
            Point pt = new Point(number.position.x, number.position.y);
            if (number.moving) {
                pt = pt.subtract(cameraPos);
            }
            // Overlay items are rendered and only advanced when testLayer is false; they drop out
            // when updateLayer returns true. Other items drop when renderAndCheck returns true.
            if (number.overlay) {
                GameAssets.instance().renderLayer(rend, number.kind, number.type, pt, number.offsets);
                if (!GameAssets.instance().testLayer(number.kind, number.type, number.offsets)) {
                    if (GameAssets.instance().updateLayer(number.kind, number.type, number.offsets)) {
                        nodes[removeCount++] = i;
                    }
                }
            } else {
                if (GameAssets.instance().renderAndCheck(rend, number.kind, number.type, pt, number.offsets, false)) {
                    nodes[removeCount++] = i;
                }
            }
        }
        for (top = 0; top < removeCount; top++) {
            // Indices are ascending and each removal shifts later elements left by one, so the
            // number already removed is subtracted; e.g. indices 1 and 4 remove at 1, then at 3.
            vector.removeElementAt(nodes[top] - top);
        }
    }

    public final void undo() {
    }

    public final void reset() {
        
    }

    /**
     * Reuses the first kind-3 item whose type equals kind, rewinding both offsets to 0 to restart
     * it, so repeated calls don't stack copies; position is then ignored. Otherwise it appends a
     * new kind-3 item at a copy of position.
     */
    public final EffectItem findOrAddItem(int kind, Point position) {
        EffectItem number;
        for (int i = 0; i < items.size(); i++) {
            number = (EffectItem)items.elementAt(i);
            if (number.kind == 3 && number.type == kind) {
                number.offsets[1] = number.offsets[0] = 0;
                return number;
            }
        }
        Point pt = new Point(position.x, position.y);
        number = new EffectItem((byte)kind, pt);
        items.insertElementAt(number, items.size());
        return number;
    }

    public final void addDigits(int base, int digits, Point position) {
        DigitItem[] numbers = DigitItem.createDigits(base, digits, position);
        for (int i = 0; i < numbers.length; i++) {
            items.insertElementAt(numbers[i], items.size());
        }
    }

    public final void addRandomItem(Point vec) {
        Point position = new Point(vec.x, vec.y);
        EffectItem number = new EffectItem((byte)(GameUtil.randomInt(5) + 2), position);
        items.insertElementAt(number, items.size());
    }

    public final void addItem(int kind, int type, Point vec) {
        Point position = new Point(vec.x, vec.y);
        EffectItem number = new EffectItem((byte)type, position, kind);
        items.insertElementAt(number, items.size());
    }

    public final void addItem(int type, Point position) {
        Point pt = new Point(position.x, position.y);
        EffectItem item = new EffectItem((byte)type, pt);
        items.insertElementAt(item, items.size());
    }

    /**
     * Replaces any earlier sequence with a type-0 item at position, followed by the digits of base
     * right-aligned to its x; every item is overlay and fixed to the screen rather than the
     * camera.
     */
    public final void showSequence(int base, Point position) {
        sequence.removeAllElements();
        Point copy = new Point(position.x, position.y);
        EffectItem number = new EffectItem((byte)0, copy);
        number.overlay = true;
        number.moving = false;
        sequence.insertElementAt(number, sequence.size());
        DigitItem[] chars = DigitItem.createDigitsRight(base, copy);
        for (int i = 0; i < chars.length; i++) {
            chars[i].overlay = true;
            chars[i].moving = false;
            sequence.insertElementAt(chars[i], sequence.size());
        }
    }

    /**
     * With overlay cleared, applyItems switches these items to renderAndCheck, so they drop out
     * once it returns true; emptying the list then fires the callback.
     */
    public final void releaseSequence() {
        if (this.sequence.size() > 0) {
            for (int i = 0; i < sequence.size(); i++) {
                ((EffectItem)sequence.elementAt(i)).overlay = false;
            }
        }
    }

    public final void clearSequence() {
        if (this.sequence.size() > 0) {
            sequence.removeAllElements();
        }
    }

}
