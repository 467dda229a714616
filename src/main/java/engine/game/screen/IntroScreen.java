/*
 * Plays the opening story as a timed sequence that advances once per rendered frame. Two
 * backgrounds each fade in and out while the story text scrolls upward, and a skip button stays in
 * the bottom-right corner. Both the end of the sequence and a tap on the skip button lead to the
 * same place: LevelSelectScreen if a level save exists, otherwise a fresh load through
 * LoadingScreen.resetLoading. Images are loaded in onEnter, and the array and text image are
 * released in onExit.
 */
package engine.game.screen;

import app.render.Rect2;
import app.render.Renderer;
import b.a.a.Image;
import engine.audio.GameUtil;
import engine.util.SaveManager;
import engine.state.GameScreen;
import engine.state.ScreenManager;

public final class IntroScreen extends GameScreen {
	private Image storyText;
	private Image skipButton;
	Image[] storyBgs;
	int fadeSteps;
	int speed;
	int backgroundColor;
	private int textY;
	private int frame;

	public IntroScreen() {
		this.storyBgs = null;
		this.fadeSteps = 0;
		this.speed = 1;
		this.backgroundColor = -16777216;
	}

	protected final void onEnter() {
		this.storyBgs = new Image[2];
		if (this.storyBgs[0] == null) {
			this.storyBgs[0] = GameUtil.loadImage("img/story_bg_1.png");
		}
		if (this.storyBgs[1] == null) {
			this.storyBgs[1] = GameUtil.loadImage("img/story_bg_2.png");
		}
		if (this.storyText == null) {
			this.storyText = GameUtil.loadImage("img/story_text.png");
		}
		if (this.skipButton == null) {
			this.skipButton = GameUtil.loadImage("img/skip.png");
		}
		this.textY = 240;
		this.fadeSteps = this.textY / this.speed >> 2;
	}

	protected final void onUpdate() {
	}

	/**
	 * The animation is driven from rendering rather than onUpdate, so textY and frame advance by
	 * one for each drawn frame.
	 */
	protected final void onRender(Renderer d1) {
		d1.fillScreen(0);
		--this.textY;
		++this.frame;
		// fade each background in and out while the story text scrolls up
		if (this.frame < 127) {
			d1.drawImage(this.storyBgs[0], 0, 0, 20);
			// The fade amount goes in the top byte of the colour passed to drawGradient: at frame
			// 1 it is (127 - 1) * 2 = 252, and it falls to 0 by frame 127; the next branch then
			// raises it from 0 back to 252 by frame 253.
			d1.drawGradient(127 - this.frame << 1 << 24, new Rect2(0, 0, 400, 240));
			d1.drawImage(this.storyText, 0, this.textY, 20);
		} else if (this.frame < 254) {
			d1.drawImage(this.storyBgs[0], 0, 0, 20);
			d1.drawGradient(this.frame - 127 << 1 << 24, new Rect2(0, 0, 400, 240));
			d1.drawImage(this.storyText, 0, this.textY, 20);
		} else if (this.frame == 254) {
			d1.drawImage(this.storyText, 0, this.textY, 20);
		} else if (this.frame < 381) {
			d1.drawImage(this.storyBgs[1], 0, 0, 20);
			d1.drawGradient(381 - this.frame << 1 << 24, new Rect2(0, 0, 400, 240));
			d1.drawImage(this.storyText, 0, this.textY, 20);
		} else if (this.frame < 508) {
			d1.drawImage(this.storyBgs[1], 0, 0, 20);
			d1.drawGradient(this.frame - 381 << 1 << 24, new Rect2(0, 0, 400, 240));
			d1.drawImage(this.storyText, 0, this.textY, 20);
		}
		if (this.skipButton != null) {
			d1.drawImage(this.skipButton, 400 - this.skipButton.getWidth(), 240 - this.skipButton.getHeight(), 20);
		}
		// Frames 508 to 537 show only the black screen and skip button, and then at frame 538 the
		// screen moves on; textY is then 240 - 538 = -298.
		if (this.frame == 538) {
			boolean hasSave = false;
			// If the save check throws, hasSave stays false and the game starts a fresh load.
			try {
				hasSave = SaveManager.hasLevelSave();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (hasSave) {
				ScreenManager.getInstance().setScreen(new LevelSelectScreen());
			} else {
				LoadingScreen.resetLoading();
			}
		}
	}
	/**
	 * The hit box is the skip image's own size placed flush with the 400x240 screen's bottom-right
	 * corner, matching where onRender draws it.
	 */
	public final void onPointerHit(int x, int y) {
		int skipWidth = this.skipButton.getWidth();
		int skipHeight = this.skipButton.getHeight();
		if (Rect2.contains(new Rect2(400 - skipWidth, 240 - skipHeight, skipWidth, skipHeight), x, y)) {
			boolean hasSave = false;
			try {
				hasSave = SaveManager.hasLevelSave();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (hasSave) {
				ScreenManager.getInstance().setScreen(new LevelSelectScreen());
			} else {
				LoadingScreen.resetLoading();
			}
		}
	}
	/**
	 * The entries are cleared one by one before the array itself is dropped.
	 */
	protected final void onExit() {
		int length = this.storyBgs.length;
		int i = 0;
		while (i < length) {
			this.storyBgs[i] = null;
			++i;
		}
		this.storyBgs = null;
		this.storyText = null;
	}
}
