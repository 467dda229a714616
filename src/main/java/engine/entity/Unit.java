/*
 * Base for map entities whose state lives mostly in a short array given to init: 0 behavior id, 2
 * flag bits, 3 anim state, 4 state, 6 atlas index, 7 animation, 8–9 position, 10 on bounds, plus
 * 15 (move direction) and 16 (facing) when the array is long enough. Animation progress is held in
 * animData as a frame index and a time within that frame, and updateTile advances it from the
 * atlas. Movement goes through tryMove, which clamps to Terrain and checks each axis against
 * blocked cells separately. init must come before any other call, and release drops the
 * references.
 */
package engine.entity;

import app.render.Point;
import app.render.Rect2;
import app.render.Renderer;
import engine.Terrain;
import engine.animation.SpriteAtlas;
import engine.audio.GameUtil;
import engine.c.g.direction.DirectionIndex;
import engine.core.projectile.Projectile;
import engine.map.GameAssets;
import engine.map.TileTables;
import engine.script.ScriptContext;

public abstract class Unit implements Tickable, Actor {
    public ScriptContext stats;
    public Navigator navigator;

    protected short[] attrs;
    protected Rect2 bounds;
    protected Point position;
    protected DirectionIndex flags;
    /**
     * Read from behavior flag bit 1 in init. While true, updateTile never advances the animation.
     */
    protected boolean active;
    public short type;
    /**
     * updateStats writes ten entries here without allocating the array, so it must already hold at
     * least ten.
     */
    public int[] statValues;

    /**
     * Index 0 is the frame and index 1 the time within it; isIdle means both are zero.
     */
    protected short[] animData = new short[2];
    protected short[] animCounter = new short[2];
    /**
     * -1 means no path overlay. buffer is the two-short scratch passed to renderAndCheck for that
     * path.
     */
    protected int pathId = -1;

    protected short[] buffer;
    protected int timer;

    public final byte getAnimDelay() {
        SpriteAtlas resources = this.getMap();
        return resources.getStep(this.attrs[7], this.animData[0]);
    }

    public final byte getAnimSpeed() {
        SpriteAtlas resources = this.getMap();
        return resources.getMode(this.attrs[7], this.animData[0]);
    }

    public final byte getFrameMove() {
        SpriteAtlas resources = this.getMap();
        // frameData holds two entries per frame from frameStarts[animation], and the second
        // entry's bits 8–11 give a move distance. For example, frame 3 reads index start+7, and
        // 0x0500 yields 5.
        int index = resources.frameStarts[this.attrs[7]] + (this.animData[0] << 1) + 1;
        return (byte)((resources.frameData[index] & 3840) >> 8);
    }

    protected void updateAnim() {
        byte distance = this.getFrameMove();
        if(distance != 0) {
            // dy is 0, so only sides 0 and 1 shift the unit; sides 2 and 3 leave it in place.
            this.tryMove(this.getSide(), distance, 0);
        }
    }

    public final Rect2 getFacingBounds() {
        SpriteAtlas map = this.getMap();
        // Entries 0 and 2 are x offsets. Facing left mirrors them, so -4..10 becomes -10..4.
        short[] bounds = map.getCornerRanges((byte)2, this.attrs[7], this.animData[0]);
        if(this.isFacingLeft()) {
            short temp = bounds[0];
            bounds[0] = (short)-bounds[2];
            bounds[2] = (short)-temp;
        }

        GameUtil.offsetBounds(bounds, this.position.x, this.position.y);
        return new Rect2(bounds);
    }

    public final Rect2 getSafeBounds() {
        short[] bounds;
        Rect2 result;
        // With attrs[6] negative there is no atlas, so an empty Rect2 is returned instead of
        // reading corner ranges.
        if(this.getMap() == null) {
            result = new Rect2();
        } else {
            bounds = this.getMap().getCornerRanges((byte)1, this.attrs[7], this.animData[0]);
            if(this.isFacingLeft()) {
                short temp = bounds[0];
                bounds[0] = (short)-bounds[2];
                bounds[2] = (short)-temp;
            }

            GameUtil.offsetBounds(bounds, this.position.x, this.position.y);
            result = new Rect2(bounds);
        }

        return result;
    }

    public void resetFlags() {
        // 24 sets flag bits 8 and 16 together.
        this.flags.addFlags(24);
    }

    @Override
    public void moveTo(Renderer renderer, Point offset, boolean updateFlags) {
        SpriteAtlas map = this.getMap();
        if(map != null) {
            // Draws the current frame at the offset, mirrored when facing left. The animation
            // advances only when updateFlags is true. Flag 8192 suppresses the path overlay, which
            // is drawn 50 higher in y.
            map.drawPart(renderer, this.attrs[7], this.animData[0], offset, this.isFacingLeft());
            if(updateFlags) {
                this.updateTile();
            }

            if(!this.flags.hasFlag(8192)) {
                this.moveWithCollision(renderer, new Point(offset.x, offset.y - 50));
            }

        }
    }

    protected final void moveWithCollision(Renderer renderer, Point offset) {
        // A true result from renderAndCheck ends the path, which clears pathId and gives a fresh
        // buffer.
        if(this.pathId != -1 && GameAssets.instance().renderAndCheck(renderer, 0, this.pathId, offset, this.buffer, false)) {
            this.setPathId(-1);
        }
    }

    public void setAnimState(short state) {
        // timer is restarted so the new state counts from zero, and the subclass is notified.
        this.attrs[3] = state;
        this.timer = 0;
        this.onStateChanged();
    }

    public void setSubMode(short value) {
        // Arrays of 16 or fewer entries keep facing in flag bit 1 instead.
        if(this.attrs.length > 16) {
            this.attrs[16] = value;
        }
    }

    public final void setPosition(short x, short y) {
        this.position.x = x;
        this.position.y = y;
    }

    public final void setDirection(short direction) {
        // Directions 0, 4 and 6 (−x) face left, and 1, 5 and 7 (+x) face right. 2, 3 and any other
        // value keep the current facing. For example, 5 stores 1, so isFacingLeft becomes false.
        short subMode = this.getPriority();
        switch(direction) {
        case 0:
        case 4:
        case 6:
            subMode = 0;
            break;
        case 1:
        case 5:
        case 7:
            subMode = 1;
            break;
        case 2:
        default:
            break;
        case 3:
        }

        this.setSubMode(subMode);
    }

    public final void setPathId(int index) {
        // The buffer is replaced only when the id changes, so setting the same path again keeps
        // its state.
        if(this.pathId != index) {
            this.pathId = index;
            this.buffer = new short[2];
        }

    }

    public final void setAnimation(short index) {
        // Clears the hold set by startAnim so the new animation advances again from frame 0, time
        // 0.
        if(this.flags.hasFlag(4096)) {
            this.flags.removeFlags(4096);
        }

        this.attrs[7] = index;
        this.animData[1] = 0;
        this.animData[0] = 0;
    }

    public final void startAnim(boolean skipFrames) {
        SpriteAtlas map = this.getMap();
        short animIndex = this.attrs[7];
        byte frames = map.frameCounts[animIndex];
        // Jumps to the last frame, one time unit before it ends. For example, 4 frames with a last
        // duration of 6 give {3,5}. skipFrames sets 4096, so updateTile then holds that frame.
        short duration = (short)(map.getFrameDuration(this.attrs[7], frames - 1) - 1);
        this.animData[0] = (short)(frames - 1);
        this.animData[1] = duration;
        if(skipFrames) {
            this.flags.addFlags(4096);
        }
    }

    public final void init(short[] attrs) {
        // attrs is stored first because every following step reads from it. onInit runs last, so
        // subclasses see all fields set.
        this.attrs = attrs;
        this.stats = new ScriptContext(this);
        this.navigator = new Navigator(this);
        this.flags = new DirectionIndex(attrs[2]);
        this.position = new Point(attrs[8], attrs[9]);
        this.bounds = new Rect2(attrs, 10);
        GameAssets.instance();
        this.active = GameAssets.createBehavior(this.attrs[0]).hasFlag(1);
        this.onInit();
    }

    protected abstract void onInit();

    /**
     * After this, any method that reads attrs, flags or position throws NullPointerException.
     */
    public final void release() {
        this.stats = null;
        this.navigator = null;
        this.flags = null;
        this.position = null;
        this.bounds = null;
        this.attrs = null;
        this.statValues = null;
        this.animData = null;
        this.buffer = null;
    }

    public void addExperience(int experience) {
    }
    
    @Override
    public abstract void tick();

    protected final void updateStats(int index) {
        for(int i = 0; i < 10; ++i) {
            short a, b, c, d;
            a = TileTables.spriteSubsets[index][i][0];
            b = TileTables.spriteSubsets[index][i][1];
            c = TileTables.spriteSubsets[index][i][2];
            d = TileTables.spriteSubsets[index][i][3];
            // Cubic in type with table coefficients, each divided by 100 using integer division
            // before multiplying. For example, a=250, b=0, c=100, d=50 and type 3 give 2·27 + 0 +
            // 1·3 + 0 = 57.
            this.statValues[i] = a / 100 * this.type * this.type * this.type + b / 100 * this.type * this.type + c / 100 * this.type + d / 100;
        }
    }

    public final boolean tryMove(int dir, int dx, int dy) {
        int targetX = this.position.x;
        int targetY = this.position.y;
        int newX = targetX;
        int newY = targetY;
        // 0 is −x, 1 is +x, 2 is −y, 3 is +y, 4 is −x−y, 5 is +x−y, 6 is −x+y and 7 is +x+y. Any
        // other value leaves the position unchanged.
        switch(dir) {
        case -1:
            // free move by (dx, dy), kept inside the terrain
            newX = targetX + dx;
            newY = targetY + dy;
            // A free move that leaves the terrain is put back 8 inside the edge it crossed.
            if(newX <= 0) {
                newX = 8;
            } else if(newX >= Terrain.getWidth()) {
                newX = (short)(Terrain.getWidth() - 8);
            }

            if(newY <= 0) {
                newY = 8;
            } else if(newY >= Terrain.getHeight()) {
                newY = (short)(Terrain.getHeight() - 8);
            }
            break;
        case 0:
            // The axis moves only if it stays above 0. For example, x=5 with dx=8 stays at 5.
            if(targetX > dx) {
                newX = targetX - dx;
            }
            break;
        case 1:
            if(targetX < Terrain.getWidth() - dx) {
                newX = targetX + dx;
            }
            break;
        case 2:
            if(targetY > dy) {
                newY = targetY - dy;
            }
            break;
        case 3:
            if(targetY < Terrain.getHeight() - dy) {
                newY = targetY + dy;
            }
            break;
        case 4:
            if(targetY > dy) {
                newY = targetY - dy;
            }

            if(targetX > dx) {
                newX = targetX - dx;
            }
            break;
        case 5:
            if(targetY > dy) {
                newY = targetY - dy;
            }
            if(targetX < Terrain.getWidth() - dx) {
                newX = targetX + dx;
            }
            break;
        case 6:
            if(targetY < Terrain.getHeight() - dy) {
                newY = targetY + dy;
            }
            if(targetX > dx) {
                newX = targetX - dx;
            }
            break;
        case 7:
            if(targetY < Terrain.getHeight() - dy) {
                newY = targetY + dy;
            }
            if(targetX < Terrain.getWidth() - dx) {
                newX = targetX + dx;
            }
            break;
        default:
        }

        boolean blockedX = false;
        boolean blockedY = false;
        // State 100 skips terrain checks entirely. Each axis is tested with the other axis at its
        // old value, so a diagonal into a wall still slides along the open axis.
        if(this.attrs[4] != 100) {
            if(targetX != newX) {
                blockedX = Terrain.isBlocked(newX, targetY);
            }

            if(targetY != newY) {
                blockedY = Terrain.isBlocked(targetX, newY);
            }
        }

        if(!blockedX) {
            this.setX(newX);
        }

        if(!blockedY) {
            this.setY(newY);
        }

        // Returns false only when both axes are blocked. An axis that never changed counts as
        // unblocked, so a step refused at the map edge still returns true.
        return !blockedX || !blockedY;
    }

    public final void setMode(short mode) {
        // Short arrays have no slot for direction, so the write and the notification are both
        // skipped.
        if(this.attrs.length > 15) {
            this.attrs[15] = mode;
            this.onStateChanged();
        }
    }

    public final boolean isNear(Actor entity) {
        // Compares only y, with a difference of up to 20 inclusive counting as near; x is ignored.
        return Math.abs(entity.getY() - this.getY()) <= 20;
    }

    /** A projectile hits only units in its depth lane, as melee hits do through isNear. */
    public final boolean canBeHitBy(Projectile projectile) {
        return isNear(projectile);
    }

    protected abstract void onStateChanged();

    public void updateTile() {
        // Only inactive units advance, only when 4096 is not holding the frame, and only with a
        // valid animation and atlas.
        if(!this.active && !this.flags.hasFlag(4096)) {
            short animIndex = this.attrs[7];
            if(animIndex >= 0) {
                SpriteAtlas animation = this.getMap();
                if(animation != null) {
                    animation.advanceState(animIndex, this.animData);
                }
            }
        }
    }

    public void onRender(Rect2 region, Projectile projectile) {
    }

    public SpriteAtlas getMap() {
        short index = this.attrs[6];
        // A negative attrs[6] means the unit has no atlas, and callers such as moveTo skip
        // drawing.
        if(index < 0) {
            return null;
        } else {
            GameAssets assets = GameAssets.instance();
            return assets.animations[index];
        }
    }

    public boolean isFacingLeft() {
        // Long arrays face left when attrs[16] is 0; short arrays face left when flag bit 1 is
        // set.
        boolean flag = true;
        if(this.attrs.length > 16) {
            flag = this.attrs[16] == 0;
        } else {
            flag = this.flags.hasFlag(1);
        }

        return flag;
    }

    @Override
    public short getY() {
        return (short)this.position.y;
    }

    public final int getPosX() {
        return this.position.x;
    }

    public final void setX(int value) {
        this.position.x = value;
    }

    public final int getPosY() {
        return this.position.y;
    }

    public final void setY(int value) {
        this.position.y = value;
    }

    public final short getAnimIndex() {
        return this.attrs[7];
    }

    public final short getKind() {
        return this.attrs[1];
    }

    public final short getLayer() {
        return this.attrs[5];
    }

    public final short getState() {
        return this.attrs[4];
    }

    public final short getSide() {
        // For short arrays, flag bit 1 maps to side 0 and its absence to side 1, matching
        // isFacingLeft.
        return (short)(this.attrs.length <= 15?(this.flags.hasFlag(1)?0:1):this.attrs[15]);
    }

    public final short getPriority() {
        return (short)(this.attrs.length <= 16?0:this.attrs[16]);
    }

    public boolean isIdle() {
        return this.animData[0] == 0 && this.animData[1] == 0;
    }

    public final DirectionIndex getFlagSet() {
        return this.flags;
    }

    public final boolean isEnabled() {
        return this.active;
    }

    public final Rect2 getBounds() {
        return this.bounds;
    }

    @Override
    public final Point getPosition() {
        return this.position;
    }

    public final byte getMoveStep() {
        SpriteAtlas map = this.getMap();
        // The atlas's per-animation value. Navigator passes it as both dx and dy to tryMove.
        return map.getPartKind(this.attrs[7]);
    }

    public final byte getVerticalStep() {
        SpriteAtlas map = this.getMap();
        return map.getPartSize(this.attrs[7]);
    }

    public final byte getFallAcceleration() {
        SpriteAtlas map = this.getMap();
        return map.getPartOffset(this.attrs[7]);
    }

    public final boolean canMove() {
        SpriteAtlas map = this.getMap();
        // True only at the start of a frame whose alpha test passes.
        boolean alpha = map.hasAlpha(this.attrs[7], this.animData[0]);
        return this.animData[1] == 0 && alpha;
    }

    public final boolean isAtRest() {
        // Needs an atlas, since getFacingBounds reads corner ranges without a null check.
        return this.animData[1] == 0 && this.getFacingBounds().isNonEmpty();
    }
}
