/*
 * Chooses this unit's next animation state against the focus unit in GameLoop.gameState: while
 * idle it waits out checkTimeout, otherwise it stays passive when not aggro, rolls between
 * attacking and retreating when isInAttackRange says so, rolls between walking and running when it
 * does not, and drops aggro once the focus leaves chase range.
 */
package engine.battle;

import engine.GameLoop;
import engine.audio.GameUtil;
import engine.entity.Unit;
import engine.c.g.direction.DirectionUtil;
import app.render.Rect2;

/**
 * 移动行为控制类.(攻击类)<br />
 */
public final class MovementAction extends MonsterUnit {
	/**
	 * 选择下个行为
	 */
	@Override
	protected final void chooseAction() {
		/* 执行idle流程 */
		if (idleFlag) {
			// When checkTimeout returns false, idle ends and the counter restarts, so the next
			// call goes on to the chase checks.
			if (! checkTimeout()) {
				idleCount = 0;
				idleFlag = false;
			}

			/* 追击目标对象 */
		} else if (isInChaseRange(GameLoop.gameState.focus)) {
			if (! aggro) {
				// Without aggro only the state is set; facing and path stay as they are.
				setAnimState((short) 25); // 尚未进入战斗状态
			} else if (isInAttackRange(GameLoop.gameState.focus)) {
				// attrs[28] is the percent chance to attack rather than retreat.
				if (GameUtil.rollPercent(attrs[28])) {
					// 攻击方向修正
					setMode(DirectionUtil.isAtLeast(
							getPosX(), GameLoop.gameState.focus.getPosX()));
					setPathId(getSide());
					// Attack state is 6 plus randomInt(3).
					setAnimState((short) (GameUtil.randomInt(3) + 6));
				} else {
					retreating = true;
					setMode(DirectionUtil.isAtLeast(
							GameLoop.gameState.focus.getPosX(), getPosX()));
					setPathId(getSide());
					setAnimState((short) 4);
				}
			} else {
				/* 走或跑 */
				if (GameUtil.rollPercent(attrs[26])) {
					// attrs[26] is the percent chance of state 5; a failed roll gives state 4.
					setAnimState((short) 5);
				} else {
					setAnimState((short) 4);
				}
				setMode(DirectionUtil.isAtLeast(
						GameLoop.gameState.focus.getPosX(), getPosX()));
				setPathId(getSide());
			}

		} else {
			/* 脱离战斗状态 */
			aggro = false;
		}
	}

	/**
	 * 攻击范围判定.
	 * @param target 攻击目标
	 * @return 自身不在目标周围的矩形范围内时为true
	 */
	@Override
	protected final boolean isInAttackRange(Unit target) {
		// The box is attrs[21] by attrs[22], placed at the target's position.
		Rect2 attack = new Rect2(target.getPosition(), attrs[21], attrs[22]);
		if (attack.containsPoint(getPosition())) {
			return false;
		} else {
		    return true;
		}
	}

}
