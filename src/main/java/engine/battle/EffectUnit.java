/*
 * Per frame, and only while this unit is on a map and can move, fires a projectile whenever its
 * current animation frame has map priority 9. Delay and speed are packed as in MonsterUnit.
 */
package engine.battle;

import engine.core.projectile.ProjectileManager;
import engine.entity.Unit;

public final class EffectUnit extends Unit {
	@Override
	public final void tick() {
		if (this.getMap() == null || !this.canMove()) {
			return;
		}

		switch (this.getMap().getPriority(this.attrs[7], this.animData[0])) {
		case 9:
			ProjectileManager.getInstance().add((short) (this.getAnimDelay() * 16 | this.getAnimSpeed()), this);
			break;
		}
	}

	@Override
	protected final void onInit() {
	}

	@Override
	protected final void onStateChanged() {
	}
}
