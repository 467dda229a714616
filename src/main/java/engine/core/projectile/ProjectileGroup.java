/*
 * Holds one Projectile for each level row that ProjectileTable lists for a kind, using the row
 * index as the level. The three constructors match Projectile's position, owner and parent
 * constructors. getActive hands ProjectileManager the particles still alive, in their original
 * order. reset nulls the group's fields and array, and ProjectileManager.clear calls it before
 * dropping every group, so a reset group must not be queried again.
 */
package engine.core.projectile;

import engine.entity.Unit;
import app.render.Point;

/**
 * 粒子效果管理者辅助类.<br />
 */
public final class ProjectileGroup {
	/**
	 * 粒子对象
	 */
	private Projectile[] projectiles;

	/**
	 * 粒子释放
	 */
	public final void reset() {
		// Each particle's fields are nulled as well, so any other reference still held to these
		// particles sees null flags and position.
		for (short i = 0; i < projectiles.length; ++i) {
			projectiles[i].position = null;
			projectiles[i].offset = null;
			projectiles[i].hits = null;
			projectiles[i].flags = null;
			projectiles[i] = null;
		}
		projectiles = null;
	}

	/**
	 * Arrange the alive particle
	 * @return Projectile[]
	 */
	public final Projectile[] getActive() {
		/* 存在可能性判定 */
		Projectile[] temp = new Projectile[projectiles.length];
		// size counts the survivors packed into temp.
		short size = 0;
		for (short i = 0; i < projectiles.length; ++i) {
			// Null slots and particles flagged 256 are skipped, e.g. three particles with the
			// middle one removed yield the first and third.
			if (projectiles[i] != null && !projectiles[i].flags.hasFlag(
					256)) {
				temp[size++] = projectiles[i];
			}
		}
		// An empty result tells ProjectileManager.collectActive to drop this group.
		Projectile[] result = new Projectile[size];
		System.arraycopy(temp, 0, result, 0, size);
		return result;
	}

	/**
	 * Default Constructor
	 * @param kind short
	 * @param position 生成位置
	 */
	public ProjectileGroup(short kind, Point position) {
		/* 按子对象数量生成粒子 */
		projectiles = new Projectile[ProjectileTable.getAttributeGroup(kind).length];
		for (short i = 0; i < projectiles.length; ++i) {
			projectiles[i] = new Projectile(kind, position, i);
		}
	}

	/**
	 * 组对象初始化配置.
	 * @param kind short
	 * @param owner 作成者
	 */
	public ProjectileGroup(short kind, Unit owner) {
		/* 按子对象数量生成粒子 */
		projectiles = new Projectile[ProjectileTable.getAttributeGroup(kind).length];
		for (short i = 0; i < projectiles.length; ++i) {
			projectiles[i] = new Projectile(kind, owner, i);
		}
	}

	/**
	 * 组对象轮转配置.
	 * @param kind short
	 * @param parent 生成源粒子
	 */
	public ProjectileGroup(short kind, Projectile parent) {
		/* 按子对象数量生成粒子 */
		projectiles = new Projectile[ProjectileTable.getAttributeGroup(kind).length];
		for (short i = 0; i < projectiles.length; ++i) {
			projectiles[i] = new Projectile(kind, parent, i);
		}
	}
}
