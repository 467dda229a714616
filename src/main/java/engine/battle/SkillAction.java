/*
 * A skill unit that advances its navigator while attrs[3] is 0, and on each unpaused tick adds a
 * projectile group when the map reports event 9 for its current frame. When drawn, it can also
 * place a quest marker over itself. The marker is picked by the quest manager's ready index for
 * the chapter in attrs[17], and the static questMarkersShown switches it on or off for every
 * instance.
 */
package engine.battle;

import engine.GameLoop;
import engine.map.GameAssets;
import engine.entity.Unit;
import engine.core.projectile.ProjectileManager;
import engine.quest.QuestManager;
import app.render.Point;
import app.render.Renderer;

/**
 * 技能效果对象.<br />
 */
public final class SkillAction extends Unit {
	/**
	 * 是否绘制attrs[17]对应的附加效果
	 */
	public static boolean questMarkersShown = true;

	/**
	 * 附加效果的动画帧状态
	 */
	private short[] markerState;

	/**
	 * onInit override.
	 */
	@Override
	protected final void onInit() {
		/* nothing */
	}

	/**
	 * onStateChanged override.
	 */
	@Override
	protected final void onStateChanged() {
		// Only state 1 is handled; it resets the animation to 0.
		switch (attrs[3]) {
		case 1: {
			setAnimation((short) 0);
			break;
		}
		}
	}

	/**
	 * <p>Tick.</p>
	 */
	@Override
	public final void tick() {
		// Returning here also skips the projectile check below, so a pause freezes both.
		if (GameLoop.gameState.isPaused()) { // 暂停中不更新
			return;
		} else {
			switch (attrs[3]) {
			case 0: {
				// Walks (Navigator.start sets state 0) only when attrs has more than 16 entries.
				if (attrs.length > 16) {
					navigator.advance();
				}
				break;
			}

			}
		}

		/* 动画帧事件为9时生成粒子效果 */
		if (getMap() != null && canMove()) {
			// The frame event is looked up from attrs[7] and the current animData frame.
			switch (getMap().getPriority(attrs[7], animData[0])) {
			case 9: {
				// The group kind packs delay and speed as delay*16 | speed, e.g. delay 2 and speed
				// 3 give 35.
				ProjectileManager.getInstance().add((short) (getAnimDelay() * 16 | getAnimSpeed()), this);
				break;
			}

			}
		}
	}

	@Override
	public final void moveTo(Renderer renderer, Point point, boolean flag) {
		super.moveTo(renderer, point, flag);
		if (questMarkersShown && attrs.length > 17) {
			// Only the low byte is kept, so a stored 255 also becomes -1 and shows no marker.
			byte chapter = (byte) attrs[17];
			if (chapter == -1) return;

			// Allocated once and then kept, so the marker's frame state carries over from one draw
			// to the next.
			if (markerState == null) {
				markerState = new short[2];
			}

			int markerAnim = -1;
			// Ready index 0 gives marker animation 5 and index 2 gives 4.
			switch (QuestManager.getInstance().findReadyIndex(chapter)) {
			case 0:
				markerAnim = 5;
				break;
			case 2:
				markerAnim = 4;
				break;
			}
			// Only results 0 and 2 draw an overlay; any other result leaves markerAnim at -1 and
			// nothing is drawn.
			if (markerAnim >= 0) {
				// The marker is drawn from asset set 6, at the unit's point shifted by -75 on y.
				GameAssets.instance().renderAndCheck(renderer,
						6, markerAnim,
						point.subtract(new Point(0, 75)), markerState, false);
			}
		}
	}

	/**
	 * 以attrs[17]调用QuestManager.openChapter
	 */
	public final void openQuestChapter() {
		// Uses the same byte conversion as the marker lookup in moveTo.
		byte chapter = (byte) attrs[17];
		QuestManager.getInstance().openChapter(chapter);
	}

}
