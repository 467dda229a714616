/*
 * Lazily created singleton that loads one UI image when first requested and starts with a
 * two-element bounds array and a size of 8.
 */
package engine.effects;

import b.a.a.Image;
import engine.audio.GameUtil;

public final class Avatar {
	private static Avatar instance;

	Image avatarImage;

	short[] bounds;
	int size;

	public static Avatar getInstance() {
		if (instance == null) {
			instance = new Avatar();
		}
		return instance;
	}

	private Avatar() {
		this.avatarImage = GameUtil.loadImage("ui/touxiangtiao.png");
		this.bounds = new short[2];
		this.size = 8;
	}

}
