/*
 * Turns touch coordinates into key presses for on-screen controls: one rectangular button and a
 * circular directional pad. onPress hit-tests both and calls setSelection, which forwards the id
 * to KeyState. onRelease clears the static selected id when the released point maps to it.
 * beginInput and endInput gate every non-zero selection. The down and left arrow images are made
 * by rotating the up and right images.
 */
package engine.effects;

import b.a.a.Image;
import com.talrivel.core.DeviceManager;
import engine.audio.GameUtil;
import engine.util.KeyState;

public final class ButtonController {

	private static ButtonController instance;

	private static Image[] icons;

	private static Image[] extras;

	/**
	 * 0上 1下 2左 3右
	 */
	private static Image[] arrows;

	/**
	 * 按下的 0上 1下 2左 3右
	 */
	private static Image[] pressedArrows;

	/**
	 * hitBoxes rows are {left, top, width, height}. edgeBox is {centerX, centerY, width, height,
	 * innerRadius, outerRadius} for the pad.
	 */
	private static short[][] hitBoxes = { { 345, 130, 55, 110 } }, edgeBox = { { 48, 195, 100, 100, 10, 50 } };

	private static final int[][] angleBands = { { 35, 203, 33 }, { 36, 208, 17 }, { 33, 206, 10 }, { 38, 205, 6 } };

	/**
	 * buttonIds is parallel to hitBoxes, and edgeIds holds the same four ids that checkEdge
	 * returns.
	 */
	private static short[] buttonIds = { -5 }, edgeIds = { 50, 56, -3, -4 };

	/**
	 * Both hold the id last passed to setSelection. Only selected is cleared on release or by
	 * clearSelection.
	 */
	public static int selected = 0;
	public static int pending = 0;
	private boolean inputEnabled = false;
	byte[] lock;

	/**
	 * Returns the id of the first hit box containing the point, or 0. With select set, it also
	 * presses that id. For example, (345, 130) returns -5.
	 */
	private int findButton(int x, int y, boolean select) {
		short result = 0;
		for (int i = 0; i < hitBoxes.length; i++) {
			short[] box = hitBoxes[i];
			// Edges are inclusive, so the box covers x 345 to 400 and y 130 to 240.
			boolean hit = (x < box[0] || x > box[0] + box[2]) ? false : ((y < box[1]) ? false : (y <= box[1] + box[3]));
			if (hit) {
				result = buttonIds[i];
				if (select) {
					setSelection(buttonIds[i]);
				}
				break;
			}
		}
		return result;
	}

	// Rotates the image by 180 degrees.
	private static Image rotateImage(Image image) throws Exception {
		// Pixel index i moves to width*height-1-i, which reverses rows and columns together. In a
		// 4x2 image, (0,0) at index 0 lands at index 7, which is (3,1).
		int width = image.getWidth(), height = image.getHeight();
		int[] tmp = new int[width];
		int[] target = new int[width * height];
		for (int y = 0; y < height; y++) {
			image.getRGB(tmp, width, y, width, 1);
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				int offset = width * height - i - 1;
				target[offset] = tmp[x];
			}
		}
		return DeviceManager.device.decodePixels(target, width, height);
	}

	public static ButtonController getInstance() {
		if (instance == null) {
			instance = new ButtonController();
		}
		return instance;
	}

	private ButtonController() {
		// The zero-length array serves only as the monitor for setSelection's timed wait.
		this.lock = new byte[0];
		icons = new Image[9];
		extras = new Image[9];
		icons[0] = GameUtil.loadImage("img/vk_shop.png");
		icons[1] = GameUtil.loadImage("img/vk_menu.png");
		// If any load or rotation throws, the trace is printed and the arrow slots not yet filled
		// stay null.
		try {
			arrows = new Image[4];
			pressedArrows = new Image[4];
			arrows[0] = GameUtil.loadImage("img/vk_up.png");
			arrows[3] = GameUtil.loadImage("img/vk_right.png");
			arrows[1] = rotateImage(arrows[0]);
			arrows[2] = rotateImage(arrows[3]);
			pressedArrows[0] = GameUtil.loadImage("img/vk_up_ck.png");
			pressedArrows[3] = GameUtil.loadImage("img/vk_right_ck.png");
			pressedArrows[1] = rotateImage(pressedArrows[0]);
			pressedArrows[2] = rotateImage(pressedArrows[3]);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Id 0 always goes through, even with input disabled. Other ids need inputEnabled. A change
	 * from the pending id calls KeyState.reset before the new press. The wait releases lock and
	 * holds the caller for up to 50 ms.
	 */
	private void setSelection(int buttonId) {
		if (buttonId == 0) {
			KeyState.pressKey(0);
			selected = buttonId;
			pending = buttonId;
		} else if (inputEnabled) {
			synchronized (lock) {
				if (pending != buttonId) {
					KeyState.reset();
				}
				KeyState.pressKey(buttonId);
				selected = buttonId;
				pending = buttonId;
				try {
					lock.wait(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * First tests the 100x100 square around (48, 195). A point outside it calls setSelection(0),
	 * even when select is false. A point inside it needs a distance of 10 to 50. The angle comes
	 * from asin(dy/r) and lies in -90 to 90, and screen y grows downward. Point (48, 165) has r 30
	 * and angle -90, so it returns 50. Point (78, 195) has angle 0 and lies right of center, so it
	 * returns -4. Angles of exactly ±45 return 0.
	 */
	private int checkEdge(int x, int y, boolean select) {
		boolean inside = false;
		short[] box = edgeBox[0];
		inside = x >= box[0] - (box[2] / 2) && x <= box[0] + (box[2] / 2);
		inside = inside ? (y >= box[1] - (box[3] / 2)) : inside;
		inside = inside ? (y <= box[1] + (box[3] / 2)) : inside;
		if (inside) {
			int xd = box[0], yd = box[1];
			short r = (short) (Math.sqrt((x - xd) * (x - xd) + (y - yd) * (y - yd)));
			short angle = (short) (180 * Math.asin((double)((double)y - yd) / r) / Math.PI);

			short rMin = box[4], rMax = box[5];
			if (r >= rMin && r <= rMax) {
				if (-45 < angle && angle < 45) {
					if (xd > x) {
						if (select) {
							setSelection(-3);
						}
						return -3;
					} else {
						if (select) {
							setSelection(-4);
						}
						return -4;
					}
				}

				if (-45 > angle && angle >= -90) {
					if (select) {
						setSelection(50);
					}
					return 50;
				}

				if (45 < angle && angle <= 90) {
					if (select) {
						setSelection(56);
					}
					return 56;
				}

			}

		} else {
			setSelection(0);
		}

		return 0;
	}

	public static void clearSelection() {
		selected = 0;
	}

	/**
	 * findButton runs first, so a setSelection(0) from a touch outside the pad square comes after
	 * it. The method always returns false.
	 */
	public final boolean onPress(int x, int y) {
		findButton(x, y, true);
		checkEdge(x, y, true);
		return false;
	}

	public final void endInput() {
		this.inputEnabled = false;
	}

	/**
	 * The pad is tested first. findButton is consulted only when checkEdge yields 0, and that
	 * includes points outside the square, which also trigger setSelection(0).
	 */
	public final void onRelease(int x, int y) {
		int id = checkEdge(x, y, false);
		if (id != 0) {
			if (selected == id) {
				selected = 0;
			}
		} else {
			id = findButton(x, y, false);
			if (id != 0 && selected == id) {
				selected = 0;
			}
		}
	}

	public final void beginInput() {
		this.inputEnabled = true;
	}
}
