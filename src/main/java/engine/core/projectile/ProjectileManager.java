package engine.core.projectile;

import engine.entity.Actor;
import engine.entity.Unit;
import app.render.Point;

import java.util.Vector;

/**
 * 粒子效果管理者.<br />
 */
public final class ProjectileManager {
	/**
	 * singleton
	 */
	private static ProjectileManager instance;

	/**
	 * 粒子组管理者
	 */
	private Vector list;

	/**
	 * Default constructor.
	 */
	private ProjectileManager() {
		list = new Vector();
	}

	/**
	 * Singleton.
	 * @return ProjectileManager
	 */
	public static ProjectileManager getInstance() {
		if (instance == null) {
			instance = new ProjectileManager();
		}
		return instance;
	}

	/**
	 * Effect group
	 * @param kind Effect attribute
	 * @param position position
	 */
	public final void add(short kind, Point position) {
        list.addElement(new ProjectileGroup(kind, position));
    }

	/**
	 * 以作成者位置生成粒子组.
	 * @param kind Projectile attribute
	 * @param owner 作成者
	 */
	public final void add(short kind, Unit owner) {
        list.addElement(new ProjectileGroup(kind, owner));
    }

	/**
	 * <p>add.</p>
	 * @param kind a short.
	 * @param parent a {@link Projectile} object.
	 */
	public final void add(short kind, Projectile parent) {
		list.addElement(new ProjectileGroup(kind, parent));
	}

	/**
	 * 释放所有粒子组
	 */
	public final void clear() {
		if (list.size() > 0) {
			/* 粒子释放 */
			for (int i = 0; i < list.size(); ++i) {
				((ProjectileGroup) list.elementAt(i)).reset();
			}
			list.removeAllElements();
		}
	}

	/**
	 * 取得对象集合
	 * @return Projectile[]
	 */
	public final Projectile[] collectActive() {
		if (list.size() > 0) {
			int[] temp = new int[list.size()];
			// The buffer starts at 512 slots and doubles whenever a group would not fit.
			Actor[] groups = new Actor[512];
			int cursor = 0;
			int idx = 0;

			/* 收集存活粒子 */
			for (int i = 0; i < list.size(); ++i) {
				Projectile[] buffer = ((ProjectileGroup) list.elementAt(i)).getActive();
				if (buffer.length <= 0) {
					// temp holds the indexes of empty groups in ascending order.
					temp[idx++] = i;
				} else {
					if (cursor + buffer.length > groups.length) {
						Actor[] grown = new Actor[Math.max(groups.length * 2, cursor + buffer.length)];
						System.arraycopy(groups, 0, grown, 0, cursor);
						groups = grown;
					}
					System.arraycopy(buffer, 0, groups, cursor, buffer.length);
					cursor += buffer.length;
				}
			}

			/* 消除释放完的粒子组 */
			for (int i = 0; i < idx; ++i) {
				// Each earlier removal shifts the later indexes down by one, which is why i is
				// subtracted. For example, empty groups 2 and 5 are removed at positions 2 and 4.
				list.removeElementAt(temp[i] - i);
			}

			/* 返回参数 */
			if (cursor > 0) {
                Projectile[] result = new Projectile[cursor];
                System.arraycopy(groups, 0, result, 0, cursor);
                return result;
			} else {
				// The result is null, never an empty array, when nothing is alive.
				return null;
			}
		} else {
			return null;
		}
	}
}
