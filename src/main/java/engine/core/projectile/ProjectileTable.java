package engine.core.projectile;

import app.render.StreamReader;

import java.io.IOException;

/**
 * 粒子效果参数定义表.<br />
 */
public final class ProjectileTable {
	/**
	 * 粒子效果参数定义表
	 */
	private static short[][][] radians;

	/**
	 * 从数据流读取粒子参数表.
	 */
	public static void load(StreamReader buffer) throws IOException {
		// Format: group count, then for each group a sub-count, then 14 shorts per entry.
		short length = buffer.readShort();
		radians = new short[length][][];
		for (int i = 0; i < radians.length; ++i) {
			length = buffer.readShort();
			radians[i] = new short[length][];
			for (int j = 0; j < radians[i].length; ++j) {
				// The entry width is fixed at 14, so index accesses up to [13] are in range.
				radians[i][j] = new short[14];
				for (int m = 0; m < radians[i][j].length; ++m) {
				    radians[i][j][m] = buffer.readShort();
				}
			}
		}
	}

	/**
	 * Return radians corresponding to the index.
	 * @param x int
	 * @param y int
	 * @return short[]
	 */
	public static short[] getAttributes(int x, int y) {
		// Every projectile constructor ends up here, so load must run before any projectile is
		// created.
		if (radians == null) {
			throw new IllegalArgumentException("粒子数据未加载");
		}

		/* Returns the data */
		if (x >= radians.length || y >= radians[x].length) {
			throw new IllegalArgumentException("粒子属性索引越界!");
		}

		return radians[x][y];
	}

	/**
	 * Return radians corresponding to the index.
	 * @param x int
	 * @return short[][]
	 */
	public static short[][] getAttributeGroup(int x) {
		if (radians == null) {
			throw new IllegalArgumentException("粒子数据未加载");
		}

		/* Returns the data */
		if (x >= radians.length) {
			throw new IllegalArgumentException("粒子属性索引越界!");
		}

		return radians[x];
	}
}
