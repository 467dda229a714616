/*
 * Holds one animation for NumberEffect: a table kind (3 by default) and type, a position, a
 * per-draw vertical speed, two frame offsets, and flags for overlay drawing and camera-relative
 * placement.
 */
package engine.effects.impl;

import app.render.Point;

public class EffectItem {
    public byte type;
    public short[] offsets;
    public Point position;
    public boolean overlay, moving = true;
    public int kind;
    public byte speed;

    public EffectItem() {
        kind = 3;
    }

    public EffectItem(byte type, Point position, int kind) {
        this.type = type;
        this.position = position;
        speed = 0;
        offsets = new short[2];
        this.kind = kind;
    }

    public EffectItem(byte type, Point position) {
        this(type, position, 3);
    }
}
