/*
 * Runs an enemy unit frame by frame: tick switches on attrs[3], whose case numbers match the
 * values passed to setAnimState, so each branch both acts and picks the next state. chooseAction
 * picks between wandering to a random free point, waiting, attacking and retreating from the focus
 * unit, using the chase, attack and skill boxes built in onInit. updateAttack and onRender deliver
 * hits to the focus, while onHit takes damage, adds a hit orb and starts the hp bar that moveTo
 * draws. States 13 to 19 drop the unit toward a stored ground y, and state 23 finishes death by
 * setting flag 8192, granting experience and possibly queuing a drop. onInit must run before tick,
 * because statValues and the boxes are created there.
 */
package engine.battle;

import app.render.Point;
import app.render.Rect2;
import app.render.Renderer;
import b.a.a.Image;
import engine.GameLoop;
import engine.actions.ActionQueue;
import engine.audio.GameUtil;
import engine.camera.CameraManager;
import engine.map.GameAssets;
import engine.map.LevelScene;
import engine.map.TileMap;
import engine.core.projectile.Projectile;
import engine.core.projectile.ProjectileManager;
import engine.c.g.direction.DirectionUtil;
import engine.effects2.EffectManager;
import engine.effects.HitOrb;
import engine.effects.HitOrbSystem;
import engine.entity.Mobile;
import engine.entity.Responder;
import engine.entity.Unit;
import engine.quest.QuestManager;

public class MonsterUnit extends Unit implements Mobile, Responder {
	/**
	 * Shared by every monster: the first onInit loads it, and moveTo draws it as the hp bar frame.
	 */
	protected static Image hpBarImage;
	protected static int hpBarWidth;

	/**
	 * Static, so it affects every monster at once: isActive then returns false, and tick skips all
	 * state logic except navigator advance in state 0.
	 */
	public static boolean isDead = false;

	/**
	 * Set in the static block to frameRate times 30. onHit uses it as the number of frames the hp
	 * bar stays visible; a frameRate of 20 gives 600.
	 */
	protected static final int CHASE_TIMEOUT;

	/**
	 * Each box is sized in onInit to twice its attrs half-extents and re-centred on the unit
	 * before every test.
	 */
	protected Rect2 attackBox;
	protected Rect2 skillBox;
	/**
	 * While above zero, tick stops right after updateAnim and moveTo hides the sprite. onHit sets
	 * it from the attacker's getAnimSpeed when attrs[36] is 1.
	 */
	protected int stunTicks;
	/**
	 * Allocated only when attrs[43] is 1, which is the only case where moveTo passes it on.
	 */
	protected short[] directions;
	/**
	 * Frames left for showing the hp bar; moveTo counts it down once per drawn frame.
	 */
	protected int hitFlashTicks;

	/**
	 * Ground y captured when state 11 ends. getY reports it during states 13 to 19, and
	 * updateAdjust stops the fall there.
	 */
	private int wanderLimit;
	/**
	 * Vertical offset applied per frame in updateAdjust; it is seeded from getVerticalStep.
	 */
	private int moveSpent;

	/**
	 * Becomes true only when the state-25 animation finishes; until then chooseAction keeps
	 * choosing state 25 instead of attacking.
	 */
	protected boolean aggro;
	/**
	 * True only in a frame where updateAttack landed a hit; tick then holds animData[1] for that
	 * frame.
	 */
	protected boolean attackReady;

	/**
	 * Set when the attack roll in chooseAction fails. States 4 and 5 then move along getSide until
	 * the focus enters skillBox or hitCount reaches 4.
	 */
	protected boolean retreating;
	/**
	 * Counts idle moments during a retreat in which the focus was outside skillBox.
	 */
	protected int hitCount;

	/**
	 * True while walking to the random wander point held in target.
	 */
	protected boolean pathing;
	protected Point target;
	/**
	 * Set after an attack or retreat. chooseAction then waits about frameRate frames, tracked by
	 * idleCount, before deciding again.
	 */
	protected boolean idleFlag;
	protected int idleCount;
	/**
	 * Last Responder that dealt damage; state 23 pays it statValues[9] as experience.
	 */
	protected Responder attacker;
	/**
	 * Set only by setWaiting, so a kill made that way skips advanceBlocks in state 23.
	 */
	protected boolean waiting;
	protected Rect2 chaseBox;

	/**
	 * Turns toward the focus unit: the mode is 1 when the focus x is at or beyond this unit's x
	 * (focus 120 against own 100 gives 1), and the direction is then taken from getSide.
	 */
	private void updatePriority() {
		this.setMode(DirectionUtil.isAtLeast(this.getPosX(), GameLoop.gameState.focus.getPosX()));
		this.setDirection(this.getSide());
	}

	/**
	 * Ends a retreat and starts the idle wait that chooseAction checks through checkTimeout.
	 */
	private void resetAggro() {
		this.hitCount = 0;
		this.retreating = false;
		this.idleFlag = true;
	}

	/**
	 * Rolls one melee hit against the focus when this unit can move and is at rest, its facing
	 * bounds overlap the focus's safe bounds, and isNear holds. It returns whether the hit landed.
	 * The focus must implement Mobile, or the cast throws ClassCastException.
	 */
	private boolean updateAttack() {
		this.attackReady = false;

		if (this.canMove() && this.isAtRest()) {
			final Unit player = GameLoop.gameState.focus;
			final Mobile mobile = (Mobile) player;

			if (mobile.isActive() && this.getFacingBounds().intersects(player.getSafeBounds())
					&& this.isNear(player)) {

				// The chance rises with attrs[33] and falls with the target's evasion, and never
				// drops below 20 percent; for example 10 + 100 - 30 gives 80.
				final int hitChance = this.attrs[33] + 100 - mobile.getEvasion();
				if (GameUtil.rollPercent(Math.max(20, hitChance))) {
					mobile.onHit(this, this.getAnimDelay());
					this.attackReady = true;
				} else {
					// A miss still calls onMiss so the target can react, for example by showing a
					// miss number.
					mobile.onMiss(this);
				}
			}
		}

		return this.attackReady;
	}

	/**
	 * Per-frame fall step for states 13 and 17 to 19. It clamps moveSpent so the new y never
	 * passes wanderLimit, moves sideways with tryMove in a direction whose sign follows
	 * getPriority, then applies the new y. Example: posY 90, limit 100, moveSpent 15 is clamped to
	 * 10, y becomes 100, and the state becomes 20.
	 */
	private void updateAdjust() {
		if (this.getPosY() + this.moveSpent > this.wanderLimit) {
			this.moveSpent = this.wanderLimit - this.getPosY();
		}

		final int posY = this.getPosY();

		final int y = posY + this.moveSpent;
		this.setY(this.getY());
		this.tryMove(-1, (this.getPriority() == 0) ? (-this.getMoveStep()) : this.getMoveStep(), 0);
		this.setY(y);

		// moveSpent grows each frame by getFallAcceleration, giving an accelerating fall.
		this.moveSpent += this.getFallAcceleration();
		if (y == this.wanderLimit) {
			this.setAnimState((short) 20);
		}
	}

	/**
	 * Death starts here with flag 16384 and state 23; tick's case 23 completes it once that
	 * animation is idle. The quest manager receives attrs[29], the same value onInit passes to
	 * updateStats.
	 */
	private void die() {
		this.flags.addFlags(16384);
		this.setAnimState((short) 23);

		QuestManager.getInstance().onMonsterKilled(this.attrs[29]);
	}

	/**
	 * In states 4 and 5, unless retreating, the base animation update is replaced by a
	 * getFrameMove step toward the wander target or the focus. A direction of -1, meaning within 4
	 * pixels, falls back to getSide.
	 */
	@Override
	protected final void updateAnim() {
		if (this.attrs[3] == 4 || this.attrs[3] == 5) {
			if (this.retreating) {
				super.updateAnim();
			} else if (this.pathing) {
				final short direction = DirectionUtil.getDirection(this.position, this.target);
				this.tryMove((direction == -1) ? this.getSide() : direction, this.getFrameMove(),
						this.getFrameMove());
			} else {
				final short direction = DirectionUtil.getDirection(this.position,
						GameLoop.gameState.focus.getPosition());
				this.tryMove((direction == -1) ? this.getSide() : direction, this.getFrameMove(),
						this.getFrameMove());
			}
		} else {
			super.updateAnim();
		}
	}

	@Override
	public final void resetFlags() {
		super.resetFlags();

		this.waiting = false;

		// Revival: flag 8192 is set only at the end of death, so this clears it together with
		// 16384 (their sum is 24576), undoes the raiseCounter from state 23, and restores
		// statValues 10 and 11 from their maxima in 0 and 1.
		if (this.flags.hasFlag(8192)) {
			this.flags.removeFlags(24576);
			LevelScene.lowerCounter();

			statValues[10] = statValues[0];
			statValues[11] = statValues[1];
		}

		this.setAnimState((short) 26);
	}

	public final boolean isTargetVisible() {
		boolean visible = false;

		// attrs[39] value 0 tests only the position point, and 3 tests any overlap of the bounds;
		// every other value yields false.
		switch (this.attrs[39]) {
		case 0:
			visible = CameraManager.getInstance().viewportRect.containsPoint(this.position);
			break;

		case 3:
			visible = CameraManager.getInstance().viewportRect.intersects(this.bounds);
			break;
		}

		return visible;
	}

	public final int getTargetType() {
		return this.attrs[39];
	}

	/**
	 * Counts calls and stays true while idleCount is at most frameRate; with frameRate 20 it first
	 * returns false on the 21st call.
	 */
	protected final boolean checkTimeout() {
		++this.idleCount;

		return this.idleCount <= GameLoop.frameRate;
	}

	protected void chooseAction() {
		// A missing focus, or one flagged 8192, clears flag 8 on this unit, which makes isActive
		// return false.
		if (GameLoop.gameState.focus == null || GameLoop.gameState.focus.getFlagSet().hasFlag(8192)) {
			this.flags.removeFlags(8);
		}

		// While waiting after an attack or retreat, no other decision is made; once the timeout
		// expires, the next call decides.
		if (this.idleFlag) {
			if (!this.checkTimeout()) {
				this.idleCount = 0;
				this.idleFlag = false;
			}
		} else if (GameLoop.gameState.focus == null || !this.isInChaseRange(GameLoop.gameState.focus)) {
			this.aggro = false;
			this.pathing = true;
			this.target = null;

			int offsetX = GameUtil.randomInt(100) - 50;
			int offsetY = GameUtil.randomInt(40) - 20;

			// Pick a random wander target inside the map that is not blocked.
			final TileMap map = GameLoop.gameState.tileMap;
			while (this.position.x + offsetX <= 0 || this.position.y + offsetY <= 0
					|| this.position.x + offsetX >= map.getPixelWidth()
					|| this.position.y + offsetY >= map.getPixelHeight()
					|| map.isBlocked(this.position.x + offsetX, this.position.y + offsetY)) {
				// Retries reset offsetY to 0, so only the first candidate can change row; later
				// ones search sideways only.
				offsetX = GameUtil.randomInt(100) - 50;
				offsetY = 0;
			}

			this.target = new Point(offsetX + this.position.x, offsetY + this.position.y);

			this.setAnimState((short) 4);
		} else if (!this.aggro) {
			this.setAnimState((short) 25);
		} else {
			if (this.isInAttackRange(GameLoop.gameState.focus)) {
				// attrs[28] is the percent chance to attack with one of states 6, 7 or 8.
				// Otherwise the unit retreats, and its mode is set the opposite way to
				// updatePriority, so it faces away from the focus.
				if (GameUtil.rollPercent(this.attrs[28])) {
					this.updatePriority();

					this.setAnimState((short) (GameUtil.randomInt(3) + 6));
				} else {
					this.retreating = true;

					this.setMode(DirectionUtil.isAtLeast(GameLoop.gameState.focus.getPosX(), this.getPosX()));
					this.setSubMode(DirectionUtil.isAtLeast(this.getPosX(), GameLoop.gameState.focus.getPosX()));

					this.setAnimState((short) 4);
				}
			} else {
				// Out of attack range, attrs[26] is the percent chance of approaching in state 5
				// instead of 4.
				if (GameUtil.rollPercent(this.attrs[26])) {
					this.setAnimState((short) 5);
				} else {
					this.setAnimState((short) 4);
				}

				this.updatePriority();
			}
		}
	}

	/**
	 * Kills at once by zeroing current hp and entering state 23.
	 */
	public final void setWaiting() {
		this.waiting = true;

		statValues[10] = 0;

		this.flags.addFlags(16384);
		this.setAnimState((short) 23);
	}

	/**
	 * Attack is statValues[6] plus attrs[31]; for example 12 + 3 against defence 10 deals 5.
	 */
	@Override
	public final int computeDamage(final Mobile mobile) {
		// Damage is at least 1 even when the target's defence exceeds attack plus bonus.
		return Math.max(1, statValues[6] + this.attrs[31] - mobile.getDefence());
	}

	@Override
	public final void moveTo(final Renderer renderer, final Point point, final boolean visible) {
		// When attrs[43] is 1, an extra asset is drawn under the unit at its ground point (x,
		// getY) in screen coordinates before the sprite.
		if (this.attrs[43] == 1) {
			GameAssets.instance().renderAndCheck(renderer, 3, 42,
					new Point(this.position.x, this.getY()).subtract(CameraManager.getInstance().cameraPos),
					this.directions, false);
		}

		// Stunned units are not drawn.
		super.moveTo(renderer, point, visible && this.stunTicks <= 0);

		if (this.hitFlashTicks > 0 && statValues[10] >= 0) {
			--this.hitFlashTicks;

			final int barX = point.x - MonsterUnit.hpBarWidth / 2;
			renderer.drawImage(MonsterUnit.hpBarImage, barX, point.y, 20);

			// Scales current hp onto 30 pixels of maximum hp: 40 of 120 gives 10. statValues[0]
			// must not be zero.
			final int barWidth = statValues[10] * 30 / statValues[0];

			renderer.getGraphics().setColor(16711680);
			renderer.getGraphics().fillRect(barX + 2, point.y + 1, barWidth, 2);
		}
	}

	/**
	 * Called with a projectile's area; the focus takes a hit with offset 0 only if it is active,
	 * can be hit by this projectile and overlaps the area.
	 */
	@Override
	public final void onRender(final Rect2 rect, final Projectile projectile) {
		final Unit player = GameLoop.gameState.focus;
		final Mobile mobile = (Mobile) player;

		if (mobile.isActive() && player.canBeHitBy(projectile) && rect.intersects(player.getSafeBounds())) {
			mobile.onHit(this, 0);
		}
	}

	@Override
	public final void onMiss(final Unit unit) {
		EffectManager.getInstance().addItem(44, this.position);
	}

	@Override
	public final void onHit(final Unit unit, final int stateOffset) {
		// attrs[36] equal to 1 keeps the unit from turning toward its attacker and, below,
		// replaces the hit reaction with a stun.
		if (this.attrs[36] != 1) {
			this.setMode(DirectionUtil.isAtLeast(unit.getPosX(), this.getPosX()));
			this.setSubMode(DirectionUtil.isAtLeast(this.getPosX(), unit.getPosX()));
		}

		// Attackers that are not Responders change nothing here.
		if (unit instanceof Responder) {
			final int damage = ((Responder) unit).computeDamage(this);
			this.statValues[10] -= damage;

			final HitOrbSystem instance = HitOrbSystem.getInstance();
			instance.addOrb(new HitOrb(
					this.getSafeBounds().getCenterX() - CameraManager.getInstance().cameraPos.x,
					this.getSafeBounds().getCenterY() - CameraManager.getInstance().cameraPos.y,
					GameLoop.gameState.focus));

			this.attacker = (Responder) unit;
			this.hitFlashTicks = MonsterUnit.CHASE_TIMEOUT;

			// Airborne states 13 to 19 never die here even at zero hp. The check is deferred to
			// state 21 after landing, through state 20.
			switch (this.attrs[3]) {
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				if (this.attrs[36] == 1) {
					this.stunTicks = unit.getAnimSpeed();
					break;
				}

				// stateOffset picks among states 14 to 16 in the air or 10 to 12 on the ground.
				this.setAnimState((short) (stateOffset + 14));
				break;

			default:
				// On the ground, zero or less hp kills at once; otherwise states 10 to 12 play.
				if (statValues[10] <= 0) {
					this.die();
				} else {
					if (this.attrs[36] == 1) {
						this.stunTicks = unit.getAnimSpeed();
						break;
					}

					this.setAnimState((short) (stateOffset + 10));
				}
				break;
			}
		}
	}

	@Override
	public final boolean isActive() {
		boolean active = false;

		// Active only when the global isDead is off, flag 8 is set, flag 8192 is clear, and the
		// state is outside 20 to 23.
		if (!MonsterUnit.isDead && this.flags.hasFlag(8) && !this.flags.hasFlag(8192)) {
			switch (this.attrs[3]) {
			case 20:
			case 21:
			case 22:
			case 23:
				active = false;
				break;

			default:
				active = true;
				break;
			}
		}

		return active;
	}

	@Override
	public final void tick() {
		// Locked stats freeze everything, including the animation and frame events.
		if (this.stats.isLocked()) {
			return;
		}

		// updateAnim runs before the stun check, so states 4 and 5 still move while stunned.
		if (this.canMove()) {
			this.updateAnim();
		}

		// Stunned frames also skip the frame events at the end.
		if (this.stunTicks > 0) {
			--this.stunTicks;
			return;
		}

		if (MonsterUnit.isDead) {
			switch (this.attrs[3]) {
			case 0:
				this.navigator.advance();
				break;
			}
		} else {
			++this.timer;

			switch (this.attrs[3]) {
			case 0:
				this.navigator.advance();
				break;

			case 1:
				this.chooseAction();
				break;

			// When the state-25 animation ends, the unit turns aggressive and faces the focus.
			case 25:
				if (this.isIdle()) {
					this.aggro = true;

					this.updatePriority();

					this.setAnimState((short) 3);
				}
				break;

			case 3:
				this.chooseAction();
				break;

			case 4:
			case 5:
				final byte step = this.getMoveStep();

				if (this.retreating) {
					this.tryMove(this.getSide(), step, step);

					if (this.isIdle()) {
						// skillBox is recentred on the unit before each test, so it must be set up
						// in onInit first; the retreat stops while the player is still inside it.
						this.skillBox.setX(this.position.x - this.attrs[19]);
						this.skillBox.setY(this.position.y - this.attrs[20]);

						if (this.skillBox.containsPoint(GameLoop.gameState.focus.getPosition())) {
							this.resetAggro();
							this.updatePriority();
							this.setAnimState((short) 3);
						} else {
							++this.hitCount;
							if (this.hitCount >= 4) {
								this.resetAggro();
								this.updatePriority();
								this.setAnimState((short) 3);
							}
						}
					}
				} else if (this.pathing) {
					// The walk ends when the wander point is reached (direction -1) or when the
					// focus comes into attack range.
					final byte direction = DirectionUtil.getDirection(this.position, this.target);

					this.setDirection(direction);

					this.tryMove((direction == -1) ? this.getSide() : direction, step, step);

					if (direction != -1 && !this.isInAttackRange(GameLoop.gameState.focus)) {
						break;
					}

					this.pathing = false;
					this.setAnimState((short) 3);
				} else {
					final byte direction = DirectionUtil.getDirection(this.position,
							GameLoop.gameState.focus.getPosition());

					this.setDirection(direction);

					this.tryMove((direction == -1) ? this.getSide() : direction, step, step);

					if (this.isInAttackRange(GameLoop.gameState.focus)) {
						this.updatePriority();
						this.setAnimState((short) 3);
					}
				}
				break;

			// The attack states try to hit on every frame of the animation; when it ends, the idle
			// wait starts.
			case 6:
			case 7:
			case 8:
			case 9:
				this.updateAttack();
				if (this.isIdle()) {
					this.idleFlag = true;
					this.setAnimState((short) 3);
				}
				break;

			// Hit reactions: 10 returns to state 3, 11 starts a fall by storing the ground y and
			// entering 13, and 12 goes to 21.
			case 10:
			case 11:
			case 12:
				if (this.isIdle()) {
					switch (this.attrs[3]) {
					case 10:
						this.updatePriority();
						this.setAnimState((short) 3);
						break;

					case 11:
						this.setAnimState((short) 13);
						this.wanderLimit = this.getPosY();
						this.moveSpent = this.getVerticalStep();
						break;

					case 12:
						this.setAnimState((short) 21);
						break;
					}
				}
				break;

			case 13:
				this.updateAdjust();
				break;

			// Maps states 14, 15 and 16 to 17, 18 and 19; for example 15 gives 18, restarting the
			// fall speed.
			case 14:
			case 15:
			case 16:
				if (this.isIdle()) {
					this.setAnimState((short) (17 + this.attrs[3] - 14));
					this.moveSpent = this.getVerticalStep();
				}
				break;

			case 17:
			case 18:
			case 19:
				this.updateAdjust();
				break;

			case 20:
				if (this.isIdle()) {
					this.setAnimState((short) 21);
				}
				break;

			// After landing, a unit at zero hp dies; others go to state 22, which attacks once and
			// returns to state 3.
			case 21:
				if (this.isIdle()) {
					if (statValues[10] <= 0) {
						this.die();
					} else {
						this.setAnimState((short) 22);
					}
				}
				break;

			case 22:
				this.updateAttack();
				if (this.isIdle()) {
					this.updatePriority();
					this.setAnimState((short) 3);
				}
				break;

			// Completes death: raiseCounter pairs with lowerCounter in resetFlags, resume pairs
			// with the pause in onInit, and flags 8 and 16 are cleared. The drop chance is
			// attrs[38] plus the focus's statValues[15] out of 1000, and the drop queues item
			// attrs[37] at the ground point.
			case 23:
				if (this.isIdle() && this.timer != 1) {
					this.flags.addFlags(8192);
					LevelScene.raiseCounter();

					if (this.attrs[42] == 1) {
						GameLoop.gameState.resume();
					}

					if (!this.waiting) {
						GameLoop.gameState.advanceBlocks(this.getKind());
					}

					this.flags.removeFlags(24);

					if (this.attacker != null) {
						this.attacker.addExperience(statValues[9]);
					}

					if (GameUtil.rollChance(this.attrs[38] + GameLoop.gameState.focus.statValues[15], 1000)) {
						ActionQueue.getInstance().add(new Point(this.getPosition().x, this.getY()),
								this.attrs[37]);
					}
				}
				break;

			// After a revival, the unit moves along getSide until that animation ends.
			case 26:
				this.tryMove(this.getSide(), this.getMoveStep(), this.getMoveStep());

				if (this.isIdle()) {
					this.setAnimState((short) 3);
				}
				break;
			}
		}

		// After the state logic, the animation clock advances, except in the frame a hit landed.
		// The map priority of this frame then picks one event: a shake, one of three screen
		// flashes, a speed or input-lock toggle, or a projectile.
		if (this.canMove()) {
			if (!this.attackReady) {
				this.animData[1] += this.getAnimSpeed();
			}

			switch (this.getMap().getPriority(this.attrs[7], this.animData[0])) {
			case 2:
				EffectManager.getInstance().startShake();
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
				// Packs the delay into the high bits: delay 3, speed 2 gives 50. The two parts
				// stay apart only while speed is below 16.
				ProjectileManager.getInstance().add((short) (this.getAnimDelay() * 16 | this.getAnimSpeed()), this);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The box is re-centred each call: with x 200 and attrs[17] 60 it spans x from 140 to about
	 * 260.
	 */
	protected final boolean isInChaseRange(final Unit unit) {
		this.chaseBox.setX(this.position.x - this.attrs[17]);
		this.chaseBox.setY(this.position.y - this.attrs[18]);

		return this.chaseBox.containsPoint(unit.getPosition());
	}

	@Override
	public final int getDefence() {
		return this.statValues[8] + this.attrs[32];
	}

	/**
	 * Same re-centring as isInChaseRange, using attrs[21] and attrs[22].
	 */
	protected boolean isInAttackRange(final Unit unit) {
		this.attackBox.setX(this.position.x - this.attrs[21]);
		this.attackBox.setY(this.position.y - this.attrs[22]);

		return this.attackBox.containsPoint(unit.getPosition());
	}

	/**
	 * During states 13 to 19 this reports the stored ground y, so drawing and drops use the ground
	 * line rather than the airborne height.
	 */
	@Override
	public final short getY() {
		short y;
		switch (this.attrs[3]) {
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			y = (short) this.wanderLimit;
			break;

		default:
			y = super.getY();
			break;
		}

		return y;
	}

	/**
	 * Airborne units get -100, which raises an attacker's chance in updateAttack by 100. Otherwise
	 * it is attrs[34] minus 20; 50 gives 30.
	 */
	@Override
	public final int getEvasion() {
		int range;
		switch (this.attrs[3]) {
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			range = -100;
			break;

		default:
			range = this.attrs[34] - 20;
			break;
		}

		return range;
	}

	/**
	 * Only target types 1, 4 and 5 compare attrs[40] with the type; any other type never matches.
	 */
	public final boolean matchesType(final int type) {
		boolean matches = true;

		switch (this.attrs[39]) {
		case 1:
			matches = (this.attrs[40] == type);
			break;

		case 4:
			matches = (this.attrs[40] == type);
			break;

		case 5:
			matches = (this.attrs[40] == type);
			break;

		default:
			matches = false;
			break;
		}

		return matches;
	}

	@Override
	protected final void onInit() {
		final short anim = this.attrs[7];

		this.setAnimState((short) 3);
		this.setAnimation(anim);

		// statValues must exist before updateStats fills it. A negative attrs[29] is treated as
		// level 1, and current hp and mp start at their maxima.
		statValues = new int[12];

		this.type = this.attrs[30];

		this.updateStats((this.attrs[29] < 0) ? 1 : this.attrs[29]);

		statValues[10] = statValues[0];
		statValues[11] = statValues[1];

		this.chaseBox = new Rect2(0, 0, this.attrs[17] * 2, this.attrs[18] * 2);
		this.attackBox = new Rect2(0, 0, this.attrs[21] * 2, this.attrs[22] * 2);
		this.skillBox = new Rect2(0, 0, this.attrs[19] * 2, this.attrs[20] * 2);

		// A unit with attrs[42] equal to 1 pauses the game state until its death resumes it.
		if (this.attrs[42] == 1) {
			GameLoop.gameState.pause();
		}

		if (this.attrs[43] == 1) {
			this.directions = new short[2];
		}

		if (MonsterUnit.hpBarImage == null) {
			MonsterUnit.hpBarImage = GameUtil.loadImage("/img/monsterHp.png");
			MonsterUnit.hpBarWidth = MonsterUnit.hpBarImage.getWidth();
		}
	}

	/**
	 * Maps the state to an animation index equal to the state minus 3: state 7 gives 4, state 0
	 * gives 1, state 1 gives 0, state 2 gives 20, and state 26 gives attrs[41].
	 */
	@Override
	protected final void onStateChanged() {
		short animState = 0;
		switch (this.attrs[3]) {
		case 0:
			animState = 4;
			break;

		case 1:
			animState = 3;
			break;

		case 2:
			animState = 23;
			break;

		case 26:
			animState = (short) (this.attrs[41] + 3);
			break;

		default:
			animState = this.attrs[3];
			break;
		}

		this.setAnimation((short) (animState - 3));
	}

	static {
		CHASE_TIMEOUT = GameLoop.frameRate * 30;
	}
}
