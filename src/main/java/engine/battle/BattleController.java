/*
 * Drives the player fighter in battle. Each tick decodes an action from a KeyOrderTable,
 * dispatches on the animation state held in attrs[3], resolves melee and projectile hits, and
 * keeps a combo count. Once the combo reaches gaugeLimit, an overdrive period starts and input
 * stays locked until the intro is touched, while overdrive itself lasts lockDurationMs. Stats live
 * in the inherited statValues array: 0 and 1 are the health and stamina caps, and 10 and 11 are
 * the current values. Equipping adds an entry's stats and unequipSlot subtracts them. onInit
 * creates deck and statValues, which the other methods rely on; readState and writeState share one
 * field order.
 */
package engine.battle;

import android.util.Log;

import app.render.Point;
import app.render.Rect2;
import app.render.Renderer;
import engine.GameLoop;
import engine.animation.SpriteAtlas;
import engine.audio.GameUtil;
import engine.audio.SoundManager;
import engine.camera.CameraManager;
import engine.effects.OverdriveIntro;
import engine.effects.impl.Callback;
import engine.effects.impl.NumberEffect;
import engine.effects2.EffectManager;
import engine.entity.Mobile;
import engine.entity.Responder;
import engine.entity.Unit;
import engine.c.g.direction.DirectionUtil;
import engine.state.GameScreen;
import engine.game.screen.LevelResultScreen;
import engine.game.screen.PaymentScreen;
import engine.map.GameAssets;
import engine.map.UiLayout;
import engine.map.TileTables;
import engine.core.projectile.Projectile;
import engine.core.projectile.ProjectileManager;
import engine.puzzle.sim.KeyOrderTable;
import engine.save.PlayerData;
import engine.save.PlayerState;
import engine.util.CriticalSound;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public final class BattleController extends Unit implements Mobile, Responder {
	public int score;
	public short progress;
	/**
	 * Parallel with comboBonuses: a combo of at least comboThresholds[i] hits earns
	 * comboBonuses[i] percent, so 150 hits gives 10.
	 */
	private static int[] comboThresholds = new int[] { 50, 100, 200, 400 };
	private static final int[] comboBonuses = new int[] { 5, 10, 20, 50 };
	private short comboCount;
	/**
	 * Allowed gap between hits that keeps the combo alive. It is 2000 after the first hit, then
	 * grows by 150 per hit up to 10000, so it is 2150 after the second hit.
	 */
	private int cooldownMs;
	private long lastHitTime;
	public PlayerState deck;
	public int turnCounter;
	private KeyOrderTable actionSource;
	/**
	 * actionType and actionArg are the high and low bytes of the short returned by chooseBest.
	 */
	private byte actionType;
	private byte actionArg;
	/**
	 * hitLanded and criticalHit are cleared at the start of each attackAllies pass; criticalHit is
	 * set inside computeDamage.
	 */
	private boolean hitLanded;
	private boolean criticalHit;
	/**
	 * Queues the next step of the 6–9 attack chain while the current attack is still playing.
	 */
	private boolean pendingAction;
	private long stunStartTime;
	/**
	 * Toggled by a frame event. It inverts isFacingLeft and the direction of updateAnim;
	 * setAnimState and isIdle clear it.
	 */
	private boolean facingFlipped;
	/**
	 * Per-slot overrides passed to drawWithState, each value kept in the high byte. It stays null
	 * until setSkillSlot copies the map defaults.
	 */
	private short[] cachedSkills;
	public int stageIndex;
	private long lockDurationMs = 10000L;
	/**
	 * Combo count that starts overdrive: 10 in auto mode, 50 otherwise. It is static, so every
	 * instance shares it.
	 */
	private static int gaugeLimit = 50;
	private static final Callback listener = new AutoAttackListener();
	short[] unlockCounters = new short[2];
	public boolean autoMode = false;             // 是否自动模式
	public boolean manualMode = true;            // 是否手动模式
	private boolean overdrive = false;           // 是否处于爆发状态
	/**
	 * Blocks a second overdrive until the combo breaks, because only a combo reset sets it back to
	 * 0.
	 */
	private int overdriveCount = 0;              // 爆发次数
	private int upgradeLevel = 0;
	private int rankLevel = 0;
	private boolean rewardClaimed = false;
	private long lastWarnTime = 0;

	/**
	 * 计算基于玩家连击数的攻击加成百分比。
	 *
	 * @return 根据当前连击数计算的攻击加成百分比，若为0则无加成。
	 */
	private int getComboBonusPercent() {
		// Scans the thresholds from the highest down and returns the bonus of the first one the
		// combo reaches. For 120 hits, 400 and 200 fail and 100 passes, giving 10; for 30 hits the
		// index drops below 0, giving 0.
		int index;

		if (comboCount > 0) {
			index = comboThresholds.length;
			do {
				if (--index < 0) {
					return 0;
				}
			} while (comboCount < comboThresholds[index]);
			return comboBonuses[index];
		}
		return 0;
	}

	/**
	 * 执行自动技能。
	 *
	 * 此方法检查当前行动类型是否为指定的自动技能，然后判断游戏状态和玩家状态，
	 * 如果满足条件则执行自动技能。具体步骤包括检查游戏暂停状态、确认行动参数、
	 * 判断怒气是否足够，并相应地更新游戏状态。
	 */
	private void useSkillAuto() {
		// Only runs for action 4. The skill comes from group 0 at actionArg, and its cooldown is
		// keyed by the grid value itself.
		if (actionType == 4 && !GameLoop.gameState.isPaused()) {
			short grid = deck.getGrid(0, actionArg);
			if (grid != -1 && deck.containsGrid(grid) && !deck.isCoolingDown((int) grid)) {
				short cost = TileTables.dialogStats[grid][TileTables.FIELD_9];
				// The stamina required is one share, statValues[1] / (upgradeLevel + 4); a cap of
				// 200 at level 0 needs 50. Passing -cost to adjustHealthAndStamina deducts that
				// share, whatever the cost is.
				if (statValues[11] >= statValues[1] / (upgradeLevel + 4)) {
					adjustHealthAndStamina(0, -cost);
					short duration = TileTables.dialogStats[grid][TileTables.FIELD_8];
					deck.setTimer(grid, (long) duration * 1000L + System.currentTimeMillis());

					// Every three grid values share an attack state: grid 7 gives 7 / 3 + 11 = 13,
					// inside the 11–20 skill range.
					short actionSequence = (short) ((grid / 3) + 11);
					setAnimState(actionSequence);
				}
			}
		}
	}


	private void handleSkipAction() {
		if (!GameLoop.gameState.isPaused()) {
			// Arguments 2 and 3 do not change the facing. Every argument still goes to
			// setMode.
			if (actionArg != 2 && actionArg != 3) {
				setSubMode((short) actionArg);
			}
			setMode((short) actionArg);
			setAnimState((short) 5);
		}
	}

	/**
	 * Melee pass, run only while the unit can move and is at rest. Each near entity must be an
	 * active Mobile inside the facing bounds and pass isNear before a hit is rolled.
	 */
	private void attackAllies() {
		hitLanded = false;
		criticalHit = false;
		if (canMove() && isAtRest()) {
			int unitCount;
			Mobile targetUnit;

			for (unitCount = 0; unitCount < GameLoop.gameState.nearCount; ++unitCount) {
				Unit target = GameLoop.gameState.entities[GameLoop.gameState.nearIndex[unitCount]];
				if (target != null && target instanceof Mobile) {
					targetUnit = (Mobile) target;
					if (targetUnit.isActive() && this.getFacingBounds().intersects(target.getSafeBounds()) && this.isNear(target)) {
						// The hit chance is stat 13 minus the target's evasion, with a floor of 20%.
						// When the roll fails, the target reacts to the miss instead.
						if (!GameUtil.rollPercent(Math.max(20, statValues[13] - targetUnit.getEvasion()))) {
							targetUnit.onMiss(this);
						} else {
							onEnemyHit(targetUnit);
						}
					}
				}
			}
			// A miss, a critical hit and a normal hit each play a different sound; a normal hit
			// picks effect 45 to 48 at random.
			if (!hitLanded) {
				CriticalSound.playCritical(false);
			} else if (criticalHit) {
				CriticalSound.playCritical(true);
			} else {
				int angle = 45 + (int) (new Random().nextDouble() * 4);
				SoundManager.getInstance().playEffect(angle);
				Log.d("MusicHelper", "normal act:" + angle);
			}
			return;
		}

	}

	/**
	 * 卸下装备方法。
	 * <p>
	 * 此方法清空指定槽位，移除对应条目的属性值，并更新玩家状态和属性值。
	 */
	private void unequipSlot(byte slotIndex) {
		// clearSlot returns -1 for an empty slot, or a packed value with the entry index in the
		// high 16 bits and the entry key in the low 16 bits.
		int slotContent = deck.clearSlot(slotIndex);

		if (slotContent != -1) {
			// 解析槽位内容，提取索引和固定值
			short index = (short) ((slotContent >> 16) & 0xffff);
			int fixed = slotContent & 0xffff;

			// 获取玩家数据对象并调整统计值
			PlayerData playerData = deck.getEntry(index);
			// Subtracts the stats that equipping added, so equip and unequip must stay paired.
			playerData.copyNegated(fixed, statValues);
			playerData.clearFlag(fixed);

			// 根据条目配置重置技能槽
			String progID = TileTables.entryNames[index][2];
			// The first two characters of the entry's name field give the skill slot, which is
			// reset to 0.
			if ((progID != null) && (!progID.equals("") == true)) {
				setSkillSlot((Integer.parseInt(progID.substring(0, 2))), 0);
			}

			// 限制生命值和耐力值不超过上限
			if (statValues[10] > statValues[0]) {
				statValues[10] = statValues[0];
			}

			if (statValues[11] > statValues[1]) {
				statValues[11] = statValues[1];
			}
		}
	}

	/**
	 * Each point of stat 2 adds one point of stat 6, the base damage used by computeDamage.
	 */
	private static void addStat(int[] params, int bonus) {
		params[6] += bonus;
	}

	/**
	 * Adds the increment to the chosen stat, then for stats 2–5 also updates the stats derived
	 * from it.
	 */
	public static void addStatValue(int[] params, int paramIndex, int increment) {
		params[paramIndex] += increment;

		switch (paramIndex) {
			case 2:
				// 增加主属性
				addStat(params, increment);
				break;
			case 3:
				// 增加敏捷属性
				addAgility(params, increment);
				break;
			case 4:
				// 增加专注属性
				addDexterity(params, increment);
				break;
			case 5:
				// 增加幸运属性
				addLuck(params, increment);
				break;
			default:
				break;
		}
	}

	/**
	 * Each connecting hit restores stamina by 1. On the first hit of a combo lastHitTime is set to
	 * now, so the gap is 0 and the combo starts at 1. A later hit counts only if it lands within
	 * cooldownMs of the previous one; otherwise the combo and overdriveCount reset and that hit is
	 * not counted.
	 */
	private void onEnemyHit(Mobile target) {
		this.adjustHealthAndStamina(0, 1);

		target.onHit(this, this.getAnimDelay());
		long now = System.currentTimeMillis();
		if (comboCount == 0) {
			lastHitTime = now;
		}
		if (now - lastHitTime <= cooldownMs) {
			comboCount++;
			cooldownMs = Math.min(cooldownMs + 150, 10000);
			if (comboCount == 1) {
				cooldownMs = 2000;
			}
			lastHitTime = now;

			// The combo counter is drawn and the best combo recorded only from the second hit on.
			if (comboCount > 1) {
				short combo = comboCount;
				Rect2 rect = UiLayout.getInstance().cellRect(8, 11);
				EffectManager.getInstance().showSequence(combo, new Point(rect.getX(), rect.getY()));
				LevelResultScreen.updateMaxCombo(comboCount);
			}
		} else {
			comboCount = 0;
			overdriveCount = 0;
			EffectManager.getInstance().releaseSequence();
		}
		EffectManager.getInstance().addRandomItem(((Unit) target).getPosition());
		hitLanded = true;
	}

	/**
	 * Each point of stat 3 adds 2 to stat 7, which computeDamage adds to skill attacks. Slot 17
	 * keeps the running total mod 2.
	 */
	private static void addAgility(int[] params, int bonus) {
		int total = params[17] + bonus;
		params[7] += bonus * 2;
		params[17] = total % 2;
	}

	/**
	 * Stores val in the high byte with a zero low byte, so val 3 becomes 768. When stageIndex is
	 * -1 no defaults are copied and nothing is stored.
	 */
	private void setSkillSlot(int idx, int val) {
		if ((cachedSkills == null) && (stageIndex != -1)) {
			cachedSkills = getMap().copyDefaults();
		}
		if (cachedSkills != null) {
			cachedSkills[idx] = (short) (val << 8 | 0);
		}
	}

	/**
	 * Every 5 points raise crit chance (12) and hit chance (13) by one, with the remainder carried
	 * in slot 18. A carry of 3 plus 4 gives 7: +1 each, and 2 carried.
	 */
	private static void addDexterity(int[] params, int bonus) {
		int total = params[18] + bonus;
		params[13] += total / 5;
		params[12] += total / 5;
		params[18] = total % 5;
	}

	/**
	 * Every 5 points raise evasion (14) by one, with the remainder carried in slot 19.
	 */
	private static void addLuck(int[] params, int bonus) {
		int total = params[19] + bonus;
		params[14] += total / 5;
		params[19] = total % 5;
	}

	/**
	 * The name field holds a two-digit slot followed by a style, so "0512" sets slot 5 to style
	 * 12.
	 */
	private void applySkillEffect(short bonusIndex) {
		String bonusRef = TileTables.entryNames[bonusIndex][2];
		if ((bonusRef != null) && (!bonusRef.equals("") == true)) {
			int slot = Integer.parseInt(bonusRef.substring(0, 2));
			int style = Integer.parseInt(bonusRef.substring(2));
			setSkillSlot(slot, style);
		}
	}

	@Override
	protected final void updateAnim() {
		// Moves horizontally by the frame's step, negated while facingFlipped is set.
		int delta = getFrameMove();
		if (delta != 0) {
			tryMove(getSide(), (short) ((facingFlipped) ? (-delta) : delta), 0);
		}
	}

	/**
	 * True while upgradeLevel is below 8, the level that upgradeDefense raises.
	 */
	public final boolean canUpgradeAttack() {
		int nextLevel = upgradeLevel + 1;
		return (nextLevel < 9);
	}

	public final boolean canUpgradeDefense() {
		int nextRank = rankLevel + 1;
		return (nextRank < 5);
	}

	public final int getUpgradeLevel() {
		return upgradeLevel;
	}

	public final int getRankLevel() {
		return rankLevel;
	}

	/**
	 * The health cap grows by 200 times the new rank, so 200 at rank 1 and 400 more at rank 2, and
	 * health is refilled.
	 */
	public final void rankUp() {
		rankLevel++;
		statValues[0] += 200 * rankLevel;
		statValues[10] = statValues[0];
	}

	/**
	 * Raises the stamina cap by 50 times the new level and refills stamina. The larger divisor
	 * also shrinks each share: a cap of 250 at level 1 spends 50 per use.
	 */
	public final void upgradeDefense() {
		upgradeLevel++;
		statValues[1] += 50 * upgradeLevel;
		statValues[11] = statValues[1];
	}

	/**
	 * Auto mode drops the overdrive threshold to 10 and fills the deck under skill group 1.
	 */
	public final void enterOverdrive() {
		autoMode = true;
		manualMode = false;
		gaugeLimit = 10;
		resetDeck();
	}

	public final void exitOverdrive() {
		autoMode = false;
		manualMode = true;

		// Unless PaymentScreen.isSlotThreeOrSnapshot returns true, the deck returns to skill group
		// 0 with only bit 0 set.
		if (!PaymentScreen.isSlotThreeOrSnapshot()) {
			deck.setSkillGroup((short) 0);
			deck.clearBits();
			deck.setBit((short) 0);
		}
		gaugeLimit = 50;
	}

	public final void resetCombo() {
		comboCount = 0;
		cooldownMs = 0;
		
		EffectManager.getInstance().clearSequence();
		UiLayout.getInstance().setAnimated(8, 11, true);
		
	}

	public final void resetDeck() {

		deck.markAll();
		deck.fillGrid();
		deck.setSkillGroup((short) 1);
	}

	/**
	 * type acts as the level. After the first level, each of stats 0–9 gains f(L) - f(L-1), where
	 * f is a cubic with coefficients from spriteSubsets[0][i]. Each coefficient is divided by 100
	 * before multiplying, so coefficients 0, 0, 500 and 1000 give f = 5L + 10, a gain of 5 per
	 * level.
	 */
	public final void levelUp() {
		type++;
		turnCounter = 0;
		progress += 5;
		if (type != 1) {
			int prev = type - 1;
			short levelFactor = type;
			int[] deltas = new int[10];

			int i = 0;
			do {
				short modifier1 = TileTables.spriteSubsets[0][i][0];
				short modifier2 = TileTables.spriteSubsets[0][i][1];
				short modifier3 = TileTables.spriteSubsets[0][i][2];
				short modifier4 = TileTables.spriteSubsets[0][i][3];
				int prevValue = (modifier1 / 100) * prev * prev * prev + (modifier2 / 100) * prev * prev + (modifier3 /
						100) * prev + (modifier4 / 100);
				int currentValue = (modifier1 / 100) * levelFactor * levelFactor * levelFactor + (modifier2 / 100) *
						levelFactor * levelFactor + (modifier3 / 100) * levelFactor + (modifier4 / 100);
				deltas[i] = currentValue - prevValue;
				i++;
			} while (i < 10);
			for (i = 0; i < 10; i++) {
				if (deltas[i] != 0) {
					// Goes through addStatValue, so derived stats follow gains in stats 2–5.
					addStatPair(i, deltas[i]);
				}
			}

		} else {

			// At level 1, stats 2–5 are fed once more through their derived-stat rules after
			// updateStats.
			updateStats(0);

			int agility = statValues[3];
			int focus = statValues[4];
			int luck = statValues[5];
			int strength = statValues[2];
			addStat(statValues, strength);
			addAgility(statValues, agility);
			addDexterity(statValues, focus);
			addLuck(statValues, luck);
		}
		syncStats();
	}

	public final void syncStats() {
		statValues[10] = statValues[0];
		statValues[11] = statValues[1];
	}

	public final void unequipAll() {
		byte i = 0;
		do {
			unequipSlot(i);
		} while (++i < 6);
		deck.clearEntries();

	}

	/**
	 * cachedSkills is nulled first so setSkillSlot starts again from the map defaults, then each
	 * of the six equipped slots reapplies its skill style.
	 */
	public final void reloadSkills() {
		cachedSkills = null;
		byte i = 0;
		do {
			int entry = deck.getSlot(i);
			if (entry != -1) {
				applySkillEffect((short) ((entry >> 16) & 0xffff));
			}
		} while (++i < 6);
	}

	@Override
	public final int computeDamage(Mobile source) {
		int damage = statValues[6];
		int bonus = this.getComboBonusPercent();
		if (bonus > 0) {
			damage += bonus * damage / 100;
		}

		if (PaymentScreen.hasSnapshot()) {
			damage *= 2;
		}

		switch (attrs[3]) {
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20: {
				int base = TileTables.dialogSetB[attrs[3] - 11][6];
				damage = damage * base / 100 + 1 * statValues[7];
			}
		}

		damage -= source.getDefence();
		int randomOffset = GameUtil.randomInt(10) - 5;
		// Crit chance is stat 12, capped at 70 percent. A critical sets criticalHit for the sound
		// choice in attackAllies.
		if (GameUtil.rollPercent(Math.min(70, statValues[12]))) {
			criticalHit = true;
			EffectManager.getInstance().startShake();
			EffectManager.getInstance().flashScreen(2, 16777215);
			EffectManager.getInstance().findOrAddItem(1, getPosition());
			int iconChoice = GameUtil.randomInt(2) + 7;
			EffectManager.getInstance().findOrAddItem(iconChoice, ((Unit) source).getPosition());
			damage = Math.max(1, damage * 2 + randomOffset);
			EffectManager.getInstance().addLargeDigits(damage, ((Unit) source).getPosition().subtract(new Point(0, 40)));
		} else {
			damage = Math.max(1, damage + randomOffset);
			EffectManager.getInstance().addDigits(damage, ((Unit) source).getPosition().subtract(new Point(0, 40)));
		}
		return damage;
	}

	@Override
	public final void addExperience(int speedValue) {
		// The gain is doubled when slot one is purchased, and the level threshold is stat 9.
		int adjustedSpeed = PaymentScreen.isSlotOnePurchased() ? (speedValue * 2) : speedValue;

		turnCounter += adjustedSpeed;

		// The turn counter is cleared inside levelUp. Any speed above the threshold is lost
		// rather than carried over.
		if (turnCounter >= statValues[9]) {
			this.levelUp();
			EffectManager.getInstance().addItem(6, 1, this.getPosition());
		}
	}

	/**
	 * Health is capped at stat 0 but has no floor; onHit checks for zero or below. A negative
	 * stamina delta removes one fixed share when the current stamina covers it. Otherwise the
	 * delta is added as is and capped at stat 1. Example: with a cap of 200 at level 0, 120
	 * stamina drops to 70.
	 */
	public final void adjustHealthAndStamina(int healthDelta, int staminaDelta) {
		if (healthDelta > 0) {
			System.out.println("hello");
		}
		this.statValues[10] = Math.min(this.statValues[10] + healthDelta, this.statValues[0]);

		if ((staminaDelta < 0) && (this.statValues[11] >= this.statValues[1] / (upgradeLevel + 4))) { // 消耗时固定扣除一份（上限 / (升级等级 + 4)）
			this.statValues[11] -= (this.statValues[1] / (upgradeLevel + 4));

			// 确保耐力值不低于0
			if (this.statValues[11] < 0) {
				this.statValues[11] = 0;
			}
		} else {
			this.statValues[11] = Math.min(this.statValues[11] + staminaDelta, this.statValues[1]);
		}
	}

	public final void drawStatus(Renderer renderer) {
		// Time left in the combo window. The bar and the overdrive icon show only while at least 2
		// hits are chained and time remains; otherwise cells 20 and 32 are hidden.
		int diff = (int) (lastHitTime + cooldownMs - System.currentTimeMillis());
		int bonusPercent;

		if (comboCount > 1 && diff > 0) {
			int[] bar = new int[] { 64767, 32511, 12543 };
			UiLayout.getInstance().drawBar(renderer, bar, diff);

			bonusPercent = this.getComboBonusPercent();
			if (bonusPercent > 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("攻击").append('+').append(bonusPercent).append('%');
			}
			if (overdrive) {
				UiLayout.getInstance().setHidden(8, 32, false);
				UiLayout.getInstance().setAnimated(8, 32, true);
			} else {
				UiLayout.getInstance().setHidden(8, 32, true);
			}
			UiLayout.getInstance().setHidden(8, 20, false);

		} else {
			EffectManager.getInstance().releaseSequence();
			UiLayout.getInstance().setHidden(8, 20, true);
			UiLayout.getInstance().setHidden(8, 32, true);
		}
	}

	@Override
	public final void moveTo(Renderer graphics, Point position, boolean updateTile) {
		// During overdrive or a snapshot, an aura is drawn before the sprite so it sits beneath
		// it.
		if (overdrive || PaymentScreen.hasSnapshot()) {
			byte groupId = 3;
			short groupIndex = 48;
			GameAssets.instance().renderAndCheck(graphics, groupId, groupIndex, position, unlockCounters, false);
		}

		SpriteAtlas map = getMap();

		if (map != null) {
			map.drawWithState(graphics, attrs[7], this.animData[0], position, isFacingLeft(), cachedSkills);
			if (updateTile) {
				this.updateTile();
			}
			// Flag 8192, set when the death state finishes, stops moveWithCollision from being
			// called 50 pixels above the position.
			if (!flags.hasFlag(8192)) {
				moveWithCollision(graphics, new Point(position.x, position.y - 50));
			}
		}
	}

	@Override
	public final void onRender(Rect2 bounds, Projectile projectile) {
		for (int index = 0; index < GameLoop.gameState.nearCount; index++) {
			Unit entity = GameLoop.gameState.entities[GameLoop.gameState.nearIndex[index]];
			if (((entity instanceof Mobile)) && (entity.canBeHitBy(projectile)) && (bounds.intersects(entity
					.getSafeBounds()))) {
				Mobile mobile = (Mobile) entity;
				if (mobile.isActive()) {
					onEnemyHit(mobile);
					projectile.onHit(mobile);
				}
			}
		}
	}

	@Override
	public final void onMiss(Unit attacker) {
		int facing = DirectionUtil.isAtLeast(this.getPosX(), attacker.getPosX());
		setSubMode((short) facing);
		setAnimState((short) 21);
		EffectManager.getInstance().addItem(43, position);
	}

	@Override
	public final void onHit(Unit moving, int velocity) {
		int heading = DirectionUtil.isAtLeast(moving.getPosX(), this.getPosX()); // 获取朝向
		setMode((short) heading);

		int newFacing = DirectionUtil.isAtLeast(this.getPosX(), moving.getPosX()); // 计算新的朝向
		setSubMode((short) newFacing);

		// Taking a hit breaks the combo and clears the overdrive guard.
		comboCount = 0;
		overdriveCount = 0;
		EffectManager.getInstance().releaseSequence();

		// 触发攻击方的响应逻辑
		if (moving instanceof Responder) {
			int damage = ((Responder) moving).computeDamage(this); // 计算伤害

			// Health is reduced only outside auto mode and when PaymentScreen allows it, but the
			// damage number is shown either way.
			if (!autoMode && PaymentScreen.isPurchaseAllowed()) {
				this.adjustHealthAndStamina(-damage, 0);
				LevelResultScreen.addCombo(damage);
			}

			// 显示伤害数字效果，并判断生命值状态以设置动画状态
			EffectManager.getInstance().addDigits(damage, this.getPosition().subtract(new Point(0, 60)));

			// Health at zero or below enters death state 26; otherwise the hit state is 22 plus
			// the attacker's value.
			if (statValues[10] <= 0) {
				this.setAnimState((short) 26);// 生命值为0或更低时播放特定动画
			} else {
				this.setAnimState((short) (velocity + 22));// 其他情况下播放命中动画
			}
		}
	}

	/**
	 * Fields are read in exactly the order writeState writes them. The deck is cleared before it
	 * is loaded, and cachedSkills is rebuilt from the loaded slots.
	 */
	public final void readState(DataInputStream reader) throws IOException {
		int count = statValues.length;
		for (int idx = 0; idx < count; idx++) {
			statValues[idx] = reader.readInt();
		}
		score = reader.readInt();
		type = reader.readShort();
		turnCounter = reader.readInt();
		progress = reader.readShort();
		deck.clearEntries();

		deck.readFrom(reader);
		reloadSkills();
		lockDurationMs = reader.readLong();
		rankLevel = reader.readInt();
		upgradeLevel = reader.readInt();
	}

	public final void writeState(DataOutputStream writer) throws IOException {
		int count = statValues.length;
		for (int idx = 0; idx < count; idx++) {
			writer.writeInt(statValues[idx]);
		}
		writer.writeInt(score);
		writer.writeShort(type);
		writer.writeInt(turnCounter);
		writer.writeShort(progress);
		deck.writeTo(writer);
		writer.writeLong(lockDurationMs);
		writer.writeInt(rankLevel);
		writer.writeInt(upgradeLevel);
	}

	@Override
	public final void setAnimState(short index) {
		super.setAnimState(index);
		EffectManager.getInstance().resetAll();

		facingFlipped = false;
	}

	@Override
	public final boolean isActive() {
		boolean selectable = false;
		if (!flags.hasFlag(8192)) {
			switch (attrs[3]) {
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 23:
				case 24:
				case 25:
				case 26:
					break;
				default:
					selectable = true;
			}
		}
		return selectable;
	}

	@Override
	public final void tick() {
		// Runs once per frame: decode the action, move, dispatch on the state, handle frame
		// events, then update overdrive.
		short selection = this.actionSource.chooseBest();
		this.actionType = (byte) ((selection >> 8) & 255);
		this.actionArg = (byte) (selection & 255);

		if (this.canMove()) {
			this.updateAnim();
		}
		this.timer += 1;

		// States 1 and 3 accept new actions (move, skip, attack into 6, skill); state 4 is moving,
		// and action 0 returns it to 3.
		switch (this.attrs[3]) {
			case 0:
				navigator.advance();
				break;
			case 1:
			case 3: {
				switch (this.actionType) {
					case 0:
					default:
						break;
					case 1:
						byte arg;
						if ((arg = this.actionArg) != 2 && arg != 3) {
							this.setSubMode((short) arg);
						}
						this.setMode((short) arg);
						this.setAnimState((short) 4);
						break;
					case 2:
						this.handleSkipAction();
						break;
					case 3:
						if (!GameLoop.gameState.isPaused()) {
							this.setMode((short) this.getPriority());
							this.setAnimState((short) 6);
						}
						break;
					case 4:
						this.useSkillAuto();
				}
			}
			break;
			case 4: {
				tryMove(getSide(), getMoveStep(), getMoveStep());

				switch (this.actionType) {
					default:
						break;
					case 0:
						this.setMode((short) this.getPriority());
						this.setAnimState((short) 3);
						break;
					case 1:
						if (this.getSide() != this.actionArg) {
							if (this.actionArg != 2 && this.actionArg != 3) {
								this.setSubMode((short) this.actionArg);
							}
							this.setMode((short) this.actionArg);
						}
						break;
					case 2:
						this.handleSkipAction();
						break;
					case 3:
						this.setAnimState((short) 6);
						break;
					case 4:
						this.useSkillAuto();
				}
			}
			break;
			case 5:
				tryMove(getSide(), getMoveStep(), getVerticalStep());
				if (isIdle()) {
					this.setAnimState((short) 3);
				} else if (this.actionType == 3) {
					this.setAnimState((short) 10);
				}
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			// Attack chain: action 3 during an attack queues the next one, so on idle state 6 goes
			// to 7, 7 to 8 and 8 to 9, while states 9 and 10 return to 3.
			case 10: {
				this.attackAllies();
				if (this.isIdle()) {
					if (this.pendingAction) {
						this.pendingAction = false;
						if (this.attrs[3] < 9) {
							this.setAnimState((short) (this.attrs[3] + 1));
						} else {
							this.setAnimState((short) 3);
						}
					} else {
						this.setAnimState((short) 3);
					}
				} else {
					switch (this.actionType) {
						case 3:
							this.pendingAction = true;
							break;
						case 4:
							this.useSkillAuto();

							break;
						default:
							break;
					}
				}
			}
			break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20: {
				this.attackAllies();
				if (this.isIdle() && this.timer != 1) {
					this.setAnimState((short) 3);
				}
			}
			break;
			case 21: {
				if (this.isIdle() && this.timer != 1) {
					this.setAnimState((short) 3);
				}
			}
			break;
			// Hit reactions: state 22 returns to 3, while 23 leads to 24, then to attack state 25,
			// then to 3.
			case 22:
			case 23: {
				if (this.isIdle() && this.timer != 1) {
					this.setMode((short) this.getPriority());
					if (this.attrs[3] == 23) {
						this.setAnimState((short) 24);
					} else {
						this.setAnimState((short) 3);
					}
				}
			}
			break;
			case 24: {
				if (this.isIdle()) {
					this.setAnimState((short) 25);
				}
			}
			break;
			case 25: {
				this.attackAllies();
				if (this.isIdle()) {
					this.setAnimState((short) 3);
				}
			}
			break;

			case 26: {
				if (this.isIdle() && this.timer != 1) {
					// The finished death animation swaps flags 24 for 8192, which isActive and
					// moveTo check.
					this.flags.removeFlags(24);
					this.flags.addFlags(8192);
				}
			}
			break;
			case 28: {
				if (this.isIdle() && this.timer != 1) {
					this.setAnimState((short) 3);
				}
			}


		}

		// The frame counter holds while the last attack connected. The frame's priority value
		// triggers effects such as facing flip, shake, flashes, speed and input-lock toggles, or a
		// projectile whose id packs animDelay in the high bits and animSpeed in the low 4.
		if (this.canMove()) {
			if (!this.hitLanded) {
				this.animData[1] += this.getAnimSpeed();
			}
			switch (this.getMap().getPriority(this.attrs[7], this.animData[0])) {
				case 1:
					this.facingFlipped = !this.facingFlipped;
					break;
				case 2:
					EffectManager.getInstance().startShake();
					break;
				case 3:
					if (this.hitLanded) {
						EffectManager.getInstance().startShake();
					}
					break;
				case 4:
					EffectManager.getInstance().flashScreen(Integer.MAX_VALUE, 0);
					break;
				case 5:
					EffectManager.getInstance().flashScreen(Integer.MAX_VALUE, 16711680, 0);
					break;
				case 6:
					EffectManager.getInstance().flashScreen(3, 16777215);
					break;
				case 7:
					EffectManager.getInstance().toggleSpeed();
					break;
				case 8:
					EffectManager.getInstance().toggleInputLock();
					break;
				case 9:
					ProjectileManager.getInstance().add((short) ((this.getAnimDelay() << 4) | this.getAnimSpeed()), this);
					break;
			}
		}

		long now = System.currentTimeMillis();

		// Overdrive starts when the combo reaches gaugeLimit with no overdrive yet this combo, and
		// spawns projectile 33 at the viewport centre. It ends lockDurationMs after stunStartTime,
		// clearing the claimed reward and the aura counters.
		if (!overdrive) {
			if (comboCount >= gaugeLimit && overdriveCount <= 0) {
				overdrive = true;
				stunStartTime = now;
				overdriveCount += 1;

				EffectManager.getInstance().reset();
				EffectManager.getInstance().flashScreen(Integer.MAX_VALUE, 0);
				EffectManager.getInstance().lockInput();

				Point position = new Point(CameraManager.getInstance().viewportRect.getCenterX(), CameraManager.getInstance().viewportRect.getCenterY());
				ProjectileManager.getInstance().add((short) 33, position);
			}
		} else if (now - stunStartTime > lockDurationMs) {
			overdrive = false;
			rewardClaimed = false;
			unlockCounters = new short[2];
			EffectManager.getInstance().unlockInput();
		}

		// Manual skill use is off during overdrive and returns once overdrive ends, unless auto
		// mode is on.
		if (overdrive) {
			manualMode = false;
		} else if (!autoMode) {
			manualMode = true;
		}
	}

	public final void addStatPair(int statId, int delta) {
		addStatValue(statValues, statId, delta);
	}

	public final void onTouch(Renderer graphics) {
		// The reward is claimed on the first touch where the intro draw returns true. Input is
		// unlocked at the same time.
		if (overdrive && !rewardClaimed && OverdriveIntro.getInstance().draw(graphics)) {
			rewardClaimed = true;
			EffectManager.getInstance().unlockInput();

			OverdriveIntro.getInstance().reset();

		}
	}

	@Override
	public final int getDefence() {
		return statValues[8];
	}

	@Override
	public final int getEvasion() {
		return statValues[14];
	}

	/**
	 * Lengthens every later overdrive, and the new value is saved by writeState.
	 */
	public final void extendLock(int seconds) {
		lockDurationMs += (long) (seconds * 1000);
	}

	@Override
	public final boolean isFacingLeft() {
		boolean facingLeft = super.isFacingLeft();
		if (facingFlipped) {
			if (facingLeft) {
				facingLeft = false;
			} else {
				facingLeft = true;
			}
		}
		return facingLeft;
	}

	@Override
	protected final void onInit() {
		NumberEffect.callback = listener;
		// The order of these steps matters. statValues and deck must exist before levelUp and
		// the slot setup use them.
		actionSource = new KeyOrderTable("/res/orders.bin");
		stageIndex = attrs[6];
		setMode((short) getPriority());
		setAnimState((short) 3);
		comboCount = 0;
		cooldownMs = 0;
		// The deck is sized from the lengths of the frame, dialog and entry tables.
		deck = new PlayerState(TileTables.countByKey, (short) TileTables.frameStats.length, (short) TileTables.dialogStats.length, (short) TileTables.entryStats.length);
		turnCounter = 0;
		statValues = new int[20];
		// Base hit chance is 50 before evasion is subtracted in attackAllies.
		statValues[13] = 50;

		// Levels up to the starting level given by the sprite table, at least once, so the level-1
		// branch of levelUp always runs.
		int maxOps = Math.max(1, TileTables.spriteStats[0][TileTables.ATTR_1]);

		for (int i = 0; i < maxOps; i++) {
			this.levelUp();
		}

		short[] spriteSet = TileTables.spriteSetA[0];
		for (int j = 0; j < spriteSet.length; j++) {
			// Starting gear comes from spriteSetA[0], where -1 marks an empty entry. Items already
			// equipped are skipped.
			if (spriteSet[j] != -1) {
				short[] entryData = PlayerData.generateStats(spriteSet[j], type, (short) 0);
				int addedIndex = deck.addEntry(spriteSet[j], entryData);
				short id = spriteSet[j];
				short entryKey = (short) addedIndex;
				byte targetSlot = (byte) TileTables.entryStats[id][TileTables.CELL_3];

				if (deck.findSlot(id, entryKey) == -1) {
					// Slot 4 has slot 5 as an overflow: if 4 is taken and 5 is free the item goes
					// to 5, and if both are taken slot 4 is replaced. Any other slot simply
					// replaces its occupant.
					if (targetSlot == 4) {

						if (deck.getSlot((byte) 4) != -1) {
							if (deck.getSlot((byte) 5) != -1) {
								unequipSlot((byte) 4);
							} else {
								targetSlot = 5;
							}
						}
					} else {

						unequipSlot(targetSlot);
					}

					// The entry's stats are added before the slot is recorded. unequipSlot later
					// subtracts those same values.
					deck.getEntry(id).copyStats(entryKey, statValues);

					deck.setSlot(targetSlot, id, entryKey);

					applySkillEffect(id);
				}
			}
		}

		// Pending bonus gold moves into score once, and is zeroed so it cannot be added twice.
		if (PaymentScreen.bonusGold > 0) {
			score += PaymentScreen.bonusGold;
			PaymentScreen.bonusGold = 0;
		}
	}

	/**
	 * 使用技能槽特定的技能。
	 * 此函数尝试根据传入的技能索引使用玩家当前所在的技能组中的技能。它首先确保技能索引有效，
	 * 然后检查技能是否处于冷却期，如果技能未冷却且玩家有足够资源使用技能，则触发技能效果并更新玩家状态。
	 */
	public final void useSkillSlot(int skillIndex) {
		int level = deck.getSkillGroup(); // 获取当前技能组
		if (skillIndex != -1) {
			short skillSlot = deck.getGrid(level, skillIndex); // 获取技能槽信息
			if (skillSlot != -1) {
				// The cooldown key is group times 5 plus the index, so group 1, index 2 gives 7.
				int slotId = (level * 5) + skillIndex; // 计算技能槽ID

				if (!deck.isCoolingDown(slotId)) {
					short cost = TileTables.dialogStats[skillSlot][TileTables.FIELD_9]; // 技能消耗
					boolean manualPermit = false;

					// Stamina is checked and spent only when manual mode and PaymentScreen allow
					// it; otherwise the skill fires for free.
					if (manualMode && PaymentScreen.isChargeAllowed()) {
						manualPermit = true;
					}

					if (statValues[11] < statValues[1] / (upgradeLevel + 4) && manualPermit) {
						long currentTime = System.currentTimeMillis();

						// The low-stamina message appears at most once per second.
						if (currentTime - lastWarnTime > 1000) {
							GameScreen.addMessage("怒气不足");
							lastWarnTime = currentTime;
						}
					} else {
						if (manualPermit) {
							this.adjustHealthAndStamina(0, -cost);
						}

						short cooldown = TileTables.dialogStats[skillSlot][TileTables.FIELD_8];
						deck.setTimer(slotId, cooldown * 1000L + System.currentTimeMillis());

						setMode((short) getPriority());
						setAnimState((short) (skillSlot + 11));
					}
				}
			}
		}
	}

	@Override
	public final SpriteAtlas getMap() {
		// A negative stageIndex means there is no sprite atlas, and callers check for null.
		return this.stageIndex < 0 ? null : GameAssets.instance().animations[stageIndex];
	}

	@Override
	protected final void onStateChanged() {
		// States 0, 1 and 2 map to 4, 3 and 26; the animation index is then the state minus 3, so
		// state 15 uses animation 12.
		int stateIdx = this.attrs[3];

		switch (stateIdx) {
			case 0:
				stateIdx = 4;
				break;
			case 1:
				stateIdx = 3;
				break;
			case 2:
				stateIdx = 26;
				break;
		}


		int animIndex = stateIdx - 3;
		setAnimation((short) animIndex);
	}

	@Override
	public final boolean isIdle() {
		boolean idle = super.isIdle();
		if (idle) {
			facingFlipped = false;
		}
		return idle;
	}

	@Override
	public final void updateTile() {
		super.updateTile();


		try {
			short soundIndex = this.getAnimIndex();
			short currentTick = this.animData[0];
			short frameDelay = this.animData[1];

			// A sound plays only on the first tick of a frame, looked up by stage, animation and
			// frame; negative ids are silent.
			if (frameDelay == 0) { // 只有在帧延迟为0时才播放声音
				short soundId = SoundManager.getInstance().getSoundId(this.stageIndex, soundIndex, currentTick);
				if (soundId >= 0) {
					SoundManager.getInstance().playEffect(soundId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
