/*
 * Keeps all live HitOrbs in a shared static list. updateAndDraw, called once per frame, first
 * drops the mode-4 orbs and then moves and draws the rest. An orb bursts outward along its heading
 * (mode 1), pauses (mode 3), and homes on its owner's bounds (mode 2) until it reaches them (mode
 * 4). addOrb registers new orbs.
 */
package engine.effects;

import app.render.Rect2;
import app.render.Renderer;
import engine.audio.TrigTables;
import engine.camera.CameraManager;
import engine.map.GameAssets;

import java.util.Iterator;
import java.util.Vector;

public final class HitOrbSystem {
	private static HitOrbSystem instance;
	private static Vector orbs = new Vector();
	private static Vector expired = new Vector();

	public static HitOrbSystem getInstance() {
		if (instance == null) {
			instance = new HitOrbSystem();
		}
		return instance;
	}

	public static void updateAndDraw(Renderer renderer) {
		// Only exceptions from this removal phase are caught; the update loop below runs
		// regardless.
		try {
			expired.removeAllElements();

			// Mode-4 orbs are removed before the loop so the iterator never sees a removed
			// entry.
			int size = orbs.size();
			for (int i = 0; i < size; i++) {
				HitOrb p = ((HitOrb) orbs.get(i));
				if (p.mode == 4) {
					expired.add(new Integer(i));
				}
			}
			size = expired.size();
			// Remove from the highest index down so earlier indices stay valid
			for (int i = size - 1; i >= 0; i--) {
				HitOrb p = (HitOrb) orbs.get(((Integer) expired.get(i)).intValue());
				orbs.remove(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HitOrb projectile;
		for (Iterator i = orbs.iterator(); i.hasNext();) {
			projectile = (HitOrb) i.next();
			if (projectile.mode != 4) {
				if (projectile.mode == 1) {
					// The step shrinks 4, 3, 2, 1, 0, so distance goes 4, 7, 9, 10, 10. On the
					// fifth frame the step turns negative and the orb switches to mode 3 at
					// distance 10 without moving.
					projectile.distance = projectile.step + projectile.distance;
					projectile.step--;
					if (projectile.step < 0) {
						projectile.step = 1;
						projectile.mode = 3;
					} else {
						// The offset is distance times the table value for the heading, divided by
						// 100.
						projectile.position.x = projectile.startX + projectile.distance * TrigTables.cos((short) projectile.angle) / 100;
						projectile.position.y = projectile.startY + projectile.distance * TrigTables.sin((short) projectile.angle) / 100;
						System.out.println("dis * MathUtil.sin100((short) angle) / 100:" + projectile.distance * TrigTables.sin((short) projectile.angle) / 100);
						System.out.println("dis * MathUtil.cos100((short) angle) / 100:" + projectile.distance * TrigTables.cos((short) projectile.angle) / 100);
					}
				} else if (projectile.mode == 2) {
					int i2;
					int dx;
					int dy;
					Rect2 bounds;
					// Owner bounds are compared in world space, so the camera position is added to
					// the orb's position. An orb switched to mode 4 still moves and draws this
					// frame and is removed on the next one.
					if (Rect2.contains(projectile.owner.getSafeBounds(), projectile.position.x + CameraManager.getInstance().cameraPos.x, projectile.position.y + CameraManager.getInstance().cameraPos.y)) {
						projectile.mode = 4;
					}
					// Moves a quarter of the remaining offset, rounded away from zero so it never
					// stalls. dx 10 gives 3, dx -10 gives -4, and dx 0 gives -1.
					i2 = (dx = (bounds = projectile.owner.getSafeBounds()).getCenterX() - projectile.position.x - CameraManager.getInstance().cameraPos.x) > 0 ? dx + 3 >> 2 : dx - 3 >> 2;
					projectile.position.x = i2 + projectile.position.x;
					i2 = (dy = bounds.getCenterY() - projectile.position.y - CameraManager.getInstance().cameraPos.y) > 0 ? dy + 3 >> 2 : dy - 3 >> 2;
					projectile.position.y = i2 + projectile.position.y;
				} else if (projectile.mode == 3) {
					// Counts frames 1 to 6 and switches to homing on the sixth.
					projectile.frames++;
					if (projectile.frames > 5) {
						projectile.mode = 2;
					}
				}
				GameAssets.instance().renderAndCheck(renderer, 3, projectile.spriteId, projectile.position, projectile.animState, false);
			}
		}
	}

	public static void addOrb(HitOrb orb) {
		orbs.add(orb);
	}
}
