/*
 * Holds one orb's state for HitOrbSystem: its start point, a random heading of 0 to 359 degrees, a
 * sprite of 46 or 47, and the owner it homes onto. It starts in mode 1.
 */
package engine.effects;

import app.render.Point;
import engine.entity.Unit;

import java.util.Random;

public final class HitOrb {
	public int mode = 1;
	Unit owner;
	short[] animState;
	int step;
	int distance;
	int frames;
	int delay;
	int startX, startY, angle, spriteId;
	Point position;

	public HitOrb(int x, int y, Unit owner) {
		this.animState = new short[2];
		this.step = 4;
		this.distance = 0;
		this.frames = 0;
		this.delay = 0;
		this.owner = owner;
		startX = x;
		startY = y;
		Random r = new Random();
		this.angle = Math.abs(r.nextInt() % 360);
		this.spriteId = Math.abs(r.nextInt() % 2) == 0 ? 46 : 47;
		position = new Point(startX, startY);
	}
}
