/*
 * One particle whose behaviour is driven by ProjectileTable row (kind, level): [1] picks the
 * atlas, [2] and [6] the normal and crash sprites, [4] and [5] the launch angle and speed, [7] and
 * [8] a per-tick acceleration, [9] and [10] a draw offset, [11] the starting flags and [12] a
 * start delay. Flag 64 mirrors it, 128 marks it crashed and stops movement and hit reporting, 256
 * marks it removed, 2 ignores hits, and 16 stops it from crashing when its animation wraps. tick
 * waits out the delay, advances hits (the frame state), fires frame events, decides removal, hands
 * a collision box to the owner, then moves.
 */
package engine.core.projectile;

import engine.audio.GameUtil;
import engine.audio.TrigTables;
import engine.camera.CameraManager;
import engine.effects2.EffectManager;
import engine.map.GameAssets;
import engine.animation.SpriteAtlas;
import engine.entity.Actor;
import engine.entity.Mobile;
import engine.entity.Tickable;
import engine.entity.Unit;
import app.render.Point;
import app.render.Rect2;
import app.render.Renderer;

/**
 * 粒子效果实现类.<br />
 */
public final class Projectile implements Tickable, Actor {
	/**
	 * 状态标记
	 */
	ProjectileFlags flags;

	/**
	 * 粒子类型
	 */
	short kind;

	/**
	 * 粒子子对象
	 */
	short level;

	/**
	 * 粒子初动时间
	 */
	short delay;

	/**
	 * 粒子移动速度
	 */
	Point offset;

	/**
	 * 粒子当前位置
	 */
	Point position;

	/**
	 * 动画帧状态
	 */
	short[] hits;

	/**
	 * 作成者
	 */
	Unit owner;

	/**
	 * 取得图片index
	 * @return index
	 */
	private short getSpriteIndex() {
		// After a crash (flag 128) the crash sprite attrs[6] replaces attrs[2]; -1 means no
		// sprite, and moveTo and tick then skip drawing and frame updates.
		short[] attrs = getParams();
		return (flags.hasFlag(128)
				? attrs[6] : attrs[2]);
	}

	/**
	 * 取得radians属性
	 * @return short[]
	 */
	private short[] getParams() {
		// ProjectileTable throws IllegalArgumentException if the table is not loaded or either
		// index is past its end.
		return ProjectileTable.getAttributes(kind, level);
	}

	/**
	 * 取得动画资源.
	 * @return SpriteAtlas
	 */
	private SpriteAtlas getDef() {
		short resourceIndex = getParams()[1];
		return GameAssets.instance().animations[resourceIndex];
	}

	/**
	 * Default Constructor.
	 */
	public Projectile(
			short kind,
			Point position,
			short level) {
		/* 基本属性初始化 */
		this.kind = kind;
		this.level = level;
		short[] attrs = getParams();

		/* 基本属性初始化 */
		this.delay = attrs[12];
		// The step comes from speed attrs[5] and angle attrs[4], scaled down by 100, with y
		// negated; it is recomputed from the table in each constructor.
		this.offset = new Point(
				attrs[5] * TrigTables.cos(
						attrs[4]) / 100,
				-attrs[5] * TrigTables.sin(
						attrs[4]) / 100);
		// Frame state starts at 0,0; hits[0] is the frame passed to drawing and lookups.
		this.hits = new short[2];
		this.flags = new ProjectileFlags(attrs[11]);

		/* 生成位置 */
		this.position = position;
	}

	/**
	 * Constructor of projectile.
	 */
	public Projectile(
			short kind,
			Unit owner,
			short level) {
		/* 基本属性初始化 */
		this.kind = kind;
		// A Unit-launched particle starts at its owner's position and reports collisions to it;
		// the Point-based constructor leaves owner null, so its collisions go nowhere.
		this.owner = owner;
		this.level = level;
		short[] attrs = getParams();

		/* 基本属性初始化 */
		this.delay = attrs[12];
		this.offset = new Point(
				attrs[5] * TrigTables.cos(
						attrs[4]) / 100,
				-attrs[5] * TrigTables.sin(
						attrs[4]) / 100);
		this.hits = new short[2];
		this.flags = new ProjectileFlags(attrs[11]);

		/* 生成位置 */
		this.position = this.owner.getPosition();
		/* 是否反向 */
		if (this.owner.getPriority() == 0) {
			// An owner with priority 0 mirrors the particle: x motion, draw offset and collision
			// box all flip.
			flags.addFlags(64);
		}
	}

	/**
	 * <p>Constructor for Projectile.</p>
	 */
	public Projectile(
			short kind,
			Projectile parent,
			short level) {
		/* 基本属性初始化 */
		this.kind = kind;
		// A child particle takes over its parent's owner and position, so events spawned in flight
		// start where the parent is.
		this.owner = parent.owner;
		this.level = level;
		short[] attrs = getParams();

		/* 基本属性初始化 */
		this.delay = attrs[12];
		this.offset = new Point(
				attrs[5] * TrigTables.cos(
						attrs[4]) / 100,
				-attrs[5] * TrigTables.sin(
						attrs[4]) / 100);
		this.hits = new short[2];
		this.flags = new ProjectileFlags(attrs[11]);

		/* 生成位置 */
		position = parent.position;
		/* 是否反向 */
		if (owner.getPriority() == 0) {
			flags.addFlags(64);
		}
	}

	/**
	 * <p>碰撞处理.</p>
	 * @param target 碰撞对象
	 */
	public final void onHit(Mobile target) {
		// Crashing swaps to the crash sprite and restarts its frame state; flag 2 makes the
		// particle ignore hits.
		if (target != null && ! flags.hasFlag(2)) {
			/* Crash状态 */
			flags.addFlags(128);
			hits[0] = 0;
			hits[1] = 0;
		}
	}

	/**
	 * <p>Render the particle.</p>
	 */
	@Override
	public final void moveTo(Renderer canvas, Point cameraPos, boolean useAlpha) {
		/* 已删除或等待中的粒子不做Render */
		if (delay > 0 || flags.hasFlag(256)) {
			// Delayed or removed particles draw nothing, matching tick, which neither moves nor
			// updates them.
			return;
		}

		short res = getParams()[1];
		if (getSpriteIndex() != -1) {
			/* 逆转位置修正 */ 
			Point computedCamera = (flags.hasFlag(64)
					? cameraPos.add(new Point(
							-getParams()[9],
							getParams()[10]))
					: cameraPos.add(new Point(
							getParams()[9],
							getParams()[10])));

			/* 绘制当前帧 */
			SpriteAtlas lib = GameAssets.instance().animations[res];
			// A missing atlas entry skips drawing.
			if (lib != null) {
			    lib.drawPart(
			    		canvas,
			    		getSpriteIndex(),
			    		hits[0],
			    		computedCamera,
			    		flags.hasFlag(64));
			}
		}
	}

	/**
	 * Update the particle status
	 */
	@Override
	public final void tick() {
		/* 已删除则不处理 */
		if (flags.hasFlag(256)) {
			return;
		}

		/* 初始等待 */
		if (delay > 0) {
			// One tick per count, e.g. delay 3 makes the fourth tick the first that animates and
			// moves.
			--delay;
			return;
		}

		/* 图片更新 */
		SpriteAtlas lib = getDef();
		if (getSpriteIndex() != -1) {
			lib.advanceState(getSpriteIndex(), hits);

			/* 透明判定  */
			boolean alpha = getDef().hasAlpha(getSpriteIndex(), hits[0]);

			/* 帧事件处理 */
			if (hits[1] == 0 && alpha) {
				// Events fire only when hits[1] is 0 and the frame has alpha; event 2 shakes the
				// screen and event 9 adds a child group whose kind packs step*16 | mode.
				switch (lib.getPriority(getSpriteIndex(), hits[0])) {
				/* 画面震动 */
				case 2: {
					EffectManager.getInstance().startShake();
					break;
				}

				case 9: {
					ProjectileManager.getInstance().add(
							(short) (lib.getStep(
									getSpriteIndex(), hits[0]) * 16
									| lib.getMode(getSpriteIndex(), hits[0])),
							this);
					break;
				}

				default:
					break;
				}
			}
		}

		/* 消灭判定 */
		if (flags.hasFlag(128)
				&& (hits[0] == 0 && hits[1] == 0
						|| getParams()[6] == -1)) {

			/* 状态更新 - 彻底消灭 */
			flags.addFlags(256);
		} else {
			// A crashed particle is removed once its crash animation comes back to frame state
			// 0,0, or at once if it has no crash sprite.
			if (! flags.hasFlag(128)) {
				/* 画面外判定 */
			    short res = getParams()[1];
			    // The frame's type-1 corners are moved to the current position; a box fully
			    // outside the camera viewport removes the particle.
			    short[] corners = GameAssets.instance().animations[res]
	                    .getCornerRanges(
			                    (byte) 1,
			                    getSpriteIndex(),
			                    hits[0]);
			    GameUtil.offsetBounds(corners,
		                      (short) position.x,
		                      (short) position.y);
			    if (! (new Rect2(corners)).intersects(
	                          CameraManager.getInstance().viewportRect)) {
                    flags.addFlags(256);
                } else {
                    // Without flag 16, the normal animation returning to 0,0 crashes the particle,
                    // ending its flight.
                    if (! flags.hasFlag(16)
	                          && hits[0] == 0 && hits[1] == 0) {
                        /* 状态更新 - 结束移动 */
                        flags.addFlags(128);
                    }
                }
		    }
		}

		/* 碰撞判定 */
	    if (! flags.hasFlag(128)) {
    		/* 碰撞范围取得 */
    	    short res = getParams()[1];
    		// The hit box always uses the normal sprite attrs[2], even though drawing follows
    		// getSpriteIndex.
    		short[] corners = GameAssets.instance().animations[res]
	                   .getCornerRanges(
			                   (byte) 2,
			                   getParams()[2],
			                   hits[0]);

	        // A box with zero width or height reports no collision.
	        if (corners[0] != corners[2] && corners[1] != corners[3]) {
        	    Rect2 collision = new Rect2(corners);

        	    /* 碰撞范围更新 */
        		if (flags.hasFlag(64)) {
        			collision.mirror();
        		}
        
        	    /* 位置更新 */
        		Point lcamera = new Point(
                        position.x,
                        position.y);
        
        		/* 逆转位置修正 */ 
        		lcamera = (flags.hasFlag(64)
        				? lcamera.add(new Point(
        						-getParams()[9],
        						getParams()[10]))
        				: lcamera.add(new Point(
        						getParams()[9],
        						getParams()[10])));
        		// The box is placed at position plus the same draw offset that moveTo uses,
        		// mirrored when flag 64 is set.
        		collision.setX(collision.getX() + lcamera.x);
        		collision.setY(collision.getY() + lcamera.y);
        
        		if (owner != null) {
        			// The owner decides what was hit; a particle without an owner never reports
        			// collisions.
        			owner.onRender(collision, this);
        		}
            } 
        }

	    // Position moves by the current step before the acceleration is added, e.g. step (4,-6)
	    // with acceleration (0,1) moves by (4,-6), then by (4,-5).
	    if (! flags.hasFlag(128)) {
			/* 位置更新 */
			position = position.add(
					new Point(flags.hasFlag(64)
					                   ? -offset.x : offset.x, offset.y));
			offset = offset.add(
					new Point(
							getParams()[7],
							getParams()[8]));
	    }
	}

	/**
	 * 取得position y.
	 * @return
	 */
	@Override
	public final short getY() {
		// Truncated to short for ordering by y.
		return (short) position.y;
	}

	/**
	 * <p>getPosition.</p>
	 * @return a {@link Point} object.
	 */
	@Override
	public final Point getPosition() {
	    return position;
	}

    /**
     * <p>getState.</p>
     * @return a short.
     */
    @Override
    public final short getState() {
        // Always 0; particles carry no state of their own here.
        return 0;
    }
}
