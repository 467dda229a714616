/*
 * Runs a breakable summoned object. Power starts at attrs[17] and falls by each Responder
 * attacker's computeDamage. onHit plays a hurt animation (5, 4 or 3), chosen by which third of the
 * starting power remains, and tick in phase 2 then shows the matching resting animation (2, 1 or
 * 0). At zero power the phase becomes 3; when that animation ends, tick may raise the level
 * counter and queue a drop, then sets flag 8192 so isActive turns false. moveTo fires projectiles
 * on frames whose map priority is 9.
 */
package engine.battle;

import app.render.Point;
import app.render.Renderer;
import engine.GameLoop;
import engine.actions.ActionQueue;
import engine.audio.GameUtil;
import engine.camera.CameraManager;
import engine.map.LevelScene;
import engine.core.projectile.ProjectileManager;
import engine.effects.HitOrb;
import engine.effects.HitOrbSystem;
import engine.entity.Mobile;
import engine.entity.Responder;
import engine.entity.Unit;

public final class SummonUnit extends Unit implements Mobile {
	private int maxPower;
	private boolean hasTarget;

	private int power;
	private int initialPower;
	private boolean isActive;
	/**
	 * 1 until the first hit, 2 while damaged, and 3 once power reaches zero.
	 */
	private int phase;

	public SummonUnit() {
		this.maxPower = 0;
		this.hasTarget = false;

		this.power = 0;
		this.initialPower = 0;
		this.isActive = false;
		this.phase = 1;
	}

	/**
	 * Frame events fire here during drawing rather than in tick, followed by updateTile.
	 */
	@Override
	public final void moveTo(final Renderer renderer, final Point point, final boolean visible) {
		super.moveTo(renderer, point, visible);

		switch (this.getMap().getPriority(this.attrs[7], this.animData[0])) {
		case 9:
			ProjectileManager.getInstance().add((short) (this.getAnimDelay() * 16 | this.getAnimSpeed()), this);
			break;
		}

		this.updateTile();
	}

	@Override
	public final void onMiss(final Unit unit) {
		System.out.println("hello");
	}

	/**
	 * Bands for starting power 90 (third 30): power 25 plays animation 5, power 45 plays 4, and
	 * power 70 plays 3. Hits from non-Responders still re-run this banding.
	 */
	@Override
	public final void onHit(final Unit unit, final int stateOffset) {
		if (unit instanceof Responder) {
			this.power -= ((Responder) unit).computeDamage(this);
			HitOrbSystem.getInstance().addOrb(new HitOrb(
					this.getSafeBounds().getCenterX() - CameraManager.getInstance().cameraPos.x,
					this.getSafeBounds().getCenterY() - CameraManager.getInstance().cameraPos.y,
					GameLoop.gameState.focus));
		}

		if (this.power > 0) {
			this.phase = 2;

			final int third = this.initialPower / 3;
			if (this.power > 0 && this.power <= third) {
				this.setAnimation((short) 5);
			} else if (third < this.power && this.power <= third * 2) {
				this.setAnimation((short) 4);
			} else if (this.power > third * 2) {
				this.setAnimation((short) 3);
			}
		} else {
			// Flag 16384 makes isActive false at once, before tick's phase 3 finishes.
			this.phase = 3;
			this.flags.addFlags(16384);
			this.setAnimation((short) 6);
		}
	}

	@Override
	public final boolean isActive() {
		return !this.flags.hasFlag(8192) && !this.flags.hasFlag(16384);
	}

	@Override
	public final void tick() {
		switch (this.phase) {
		// Once the hurt animation ends, state 1 resumes with the resting animation picked above.
		case 2: {
			final int third = this.initialPower / 3;
			if (this.power > 0 && this.power <= third) {
				this.setAnimation((short) 2);
			} else if (third < this.power && this.power <= third * 2) {
				this.setAnimation((short) 1);
			} else if (this.power > third * 2) {
				this.setAnimation((short) 0);
			}
			if (this.isIdle()) {
				this.setAnimState((short) 1);
				break;
			}
			break;
		}
		case 3: {
			if (this.isIdle()) {
				// Pairs with the lowerCounter call in onInit. The drop chance is attrs[20] plus
				// the focus's statValues[15] out of 1000, for item attrs[19].
				if (this.attrs[18] == 1) {
					LevelScene.raiseCounter();
				}
				// attrs[19] and attrs[20] are used only when the array is long enough, so an
				// array of exactly 20 entries drops nothing.
				if (this.attrs.length > 20
						&& GameUtil.rollChance(this.attrs[20] + GameLoop.gameState.focus.statValues[15], 1000)) {
					ActionQueue.getInstance()
							.add(new Point(this.getPosition().x, this.getY()), this.attrs[19]);
				}
				this.setAnimState((short) 4);
				this.flags.addFlags(8192);
				break;
			}
			break;
		}
		case 4: {
			this.flags.removeFlags(24);
			break;
		}
		}

		// Restarting an idle animation keeps the current one looping.
		if (this.isIdle()) {
			this.startAnim(false);
		}
	}

	@Override
	public final int getDefence() {
		System.out.println("hello");
		return 0;
	}

	@Override
	public final void setSubMode(final short mode) {
		super.setSubMode(mode);
	}

	@Override
	public final int getEvasion() {
		// Negative evasion raises the attacker's hit chance in MonsterUnit.updateAttack.
		return -100;
	}

	@Override
	protected final void onInit() {
		final short anim = this.attrs[7];
		this.setAnimState((short) 1);
		this.setAnimation(anim);
		this.maxPower = this.attrs[6];
		this.power = this.attrs[17];
		// When attrs[18] is 1, the level counter drops now and rises again on destruction in tick.
		if (this.attrs[18] == 1) {
			LevelScene.lowerCounter();
		}
		// Fixed here so the power bands in onHit and tick stay relative to the starting power.
		this.initialPower = this.power;
		System.out.println("hp:" + this.power);
		System.out.println("hello");
	}

	@Override
	protected final void onStateChanged() {
	}
}
