/*
 * Lets the player view and edit the deck's 2x5 grid: a touch chooses a grid slot, two touches on a
 * list cell place that item into the chosen slot, and two touches on the clear cell empty it. slot
 * holds the chosen grid cell id and pendingSlot the armed list cell id, and a grid cell id maps to
 * row (id - 6) / 5 and column (id - 6) % 5. A preview sprite centred on cell 5 shows the chosen
 * item; onActivate advances it and may spawn a projectile on certain frames. onActivate also shows
 * or hides the lock cells from the deck's set flags, and drawContent draws the icon of each filled
 * grid entry.
 */
package engine.menu.pages;

import app.render.Point;
import app.render.Rect2;
import app.render.Renderer;
import engine.GameLoop;
import engine.audio.SoundManager;
import engine.map.UiLayout;
import engine.map.TileTables;
import engine.animation.AnimationPlayer;
import engine.core.projectile.ProjectileManager;
import engine.state.GameScreen;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.Widget;
import engine.util.KeyState;

/**
 * Skill loadout page: cells 6..15 of layer 2 are the ten grid slots and cells 16..25 are the skill
 * list. Cell 26 is the two-step clear button.
 */
public final class SkillLoadoutPanel extends Widget {
	/**
	 * Every cell id here is derived from these two: list index = cell - 16 and grid index = cell -
	 * 6, so changing either moves every cell lookup.
	 */
	final static short slotCount = 10;
	final static short slotOffset = 6;
	private AnimationPlayer sprite;
	Rect2 position;
	private short selectedSlot = -1;
	/**
	 * Chosen grid cell id; onUpdate sets it to 6 before the first touch.
	 */
	private int slot = -1;
	/**
	 * List cell id armed by a first touch, or -1 when nothing is armed.
	 */
	private int pendingSlot = -1;
	/**
	 * Preview id, or -1 when the chosen slot is empty or was just cleared; a negative value stops
	 * both drawing and animation of the sprite.
	 */
	private int tileId = 8;
	/**
	 * True after the first touch on the clear cell; the next touch there empties the slot.
	 */
	boolean confirming = false;
	
	public SkillLoadoutPanel() {
		super(2);
		onUpdate();
	}
	
	private void selectSlot(int newSlot) {
		// Selecting a slot disarms the clear button, so clearing it takes its own two touches.
		confirming = false;
		UiLayout.getInstance().setAnimated(2, slotOffset+slotCount+10, false);
		// An armed list item is dropped only when a different slot is chosen, so choosing the same
		// slot again keeps it armed.
		if(slot != -1 && slot != newSlot && pendingSlot != -1) {
			UiLayout.getInstance().setAnimated(2,pendingSlot,false);
			pendingSlot = -1;
		}
		
		this.slot = newSlot;
		// Example: cell 13 gives index 7, which is row 1, column 2.
		short cell = GameLoop.gameState.focus.deck.getGrid(
				(slot-slotOffset) / 5, 
				(slot-slotOffset) % 5);
		if (cell != -1) {
			this.tileId = cell;
			sprite.setState(tileId + 8);
			// Cell 5 holds the preview, and it is hidden while the chosen slot is empty.
			UiLayout.getInstance().setHidden(2, 5, false);
		} else {
			this.tileId = -1;
			UiLayout.getInstance().setHidden(2, 5, true);
		}
		
		HudRenderer.setSelection(2,this.slot);
	}
	
	@Override
	public final void onTouch(int touchX, int touchY) {
		super.onTouch(touchX, touchY);
		//选择列表框
		for (short i = (short)(slotOffset+slotCount); i < slotOffset+slotCount+10; i++) {
			var rect2 = UiLayout.getInstance().cellRect(2, i);
			if (Rect2.contains(rect2, touchX, touchY) && selectedSlot != i-slotOffset-slotCount) {
				UiLayout.getInstance().setAnimated(2,i,true);
				// Touching a different cell only stops the old cell's animation here; the new cell
				// is armed below.
				if (pendingSlot != -1) {
					if (pendingSlot != i) {
						UiLayout.getInstance().setAnimated(2,pendingSlot,false);
					} else {
						if(GameLoop.gameState.focus.deck.isSet((short)(i-slotOffset-slotCount))) {
							var bag = GameLoop.gameState.focus.deck;
							int row = (slot-slotOffset) / 5;
							int col = (slot-slotOffset) % 5;
							short item = (short)(pendingSlot-slotOffset-slotCount);
							// The target slot is cleared first if it holds an item, and removeGrid
							// runs for the item before setGrid places it at row, col.
							if (bag.getGrid(row, col) >= 0) {
								bag.clearGrid(row, col);
							}
							bag.removeGrid(item);
							bag.setGrid(row, col, item);
							
							UiLayout.getInstance().setAnimated(2,pendingSlot,false);
							pendingSlot = -1;
							// continue skips the re-arming below, so nothing stays armed after a
							// placement.
							continue;
						} else {
							GameScreen.startBattle(3);
						}
					}
				}
				UiLayout.getInstance().setAnimated(2,i,true);
				pendingSlot = i;
				// Example: list cell 18 gives tileId 10 and sprite state 10; choosing a grid slot
				// that holds item 2 sets tileId 2 and also state 10, because selectSlot adds the
				// 8.
				tileId = i + 8 - slotOffset-slotCount;
				sprite.setState(tileId);
			}
		}
		//选择背包
		for (short i = slotOffset; i < slotOffset+slotCount; i++) {
			var rect2 = UiLayout.getInstance().cellRect(2, i);
			if (Rect2.contains(rect2, touchX, touchY)) {
				selectSlot(i);
			}
		}
		var rect2 = UiLayout.getInstance().cellRect(2, 3);
		if (Rect2.contains(rect2, touchX, touchY)) {
			SoundManager.getInstance().playEffect(56);
			HudRenderer.reset();
			if (pendingSlot != -1) {
				UiLayout.getInstance().setAnimated(2,pendingSlot,false);
			}
			// Closing the screen is done by simulating a key press rather than by a direct call.
			KeyState.pressMask(131072);
		}
		
		rect2 = UiLayout.getInstance().cellRect(2, slotOffset+slotCount+10);
			// Clearing needs a chosen slot. The first touch only sets confirming and animates cell
			// 26; the second clears the grid entry and sets tileId to -1, which hides the preview.
			if (Rect2.contains(rect2, touchX, touchY) && this.slot != -1) {
				if (pendingSlot != -1) {
					UiLayout.getInstance().setAnimated(2,pendingSlot,false);
				}
				var col = (slot - slotOffset) % 5;
				var row = (slot - slotOffset) / 5;
				// 再次点击才清除该格
				if(!confirming) {
					confirming = true;
					UiLayout.getInstance().setAnimated(2, slotOffset+slotCount+10,true);
				} else {
					UiLayout.getInstance().setAnimated(2, slotOffset+slotCount+10,false);
					GameLoop.gameState.focus.deck.clearGrid(row, col);
					tileId = -1;
					confirming = false;
				}
			}
	}

	@Override
	protected final void drawContent(Renderer renderer) {
		if(tileId >= 0 && sprite != null)
			sprite.draw(renderer);
		if (slot == -1) {
			slot = 100;
		}
		
		
		var bag = GameLoop.gameState.focus.deck;
		
		// n counts 0..9 in row-major order, so entry (i, j) draws into cell n + 6, the same
		// mapping the touch code uses for row and column.
		int n = 0;
		for(int i = 0;i < 2;i++) {
			for(int j = 0;j < 5;j++) {
				var icon = bag.getGrid(i,j);
				if(icon != -1) {
					// The icon is column FIELD_0 of the dialogStats row indexed by the item id.
					UiLayout.getInstance().drawIcon(renderer, TileTables.dialogStats[icon][TileTables.FIELD_0], 2, n + 6);
				}
				n++;
			}
		}
	}

	@Override
	protected final void onUpdate() {
		// Any armed list item is stopped and forgotten, then the preview sprite is rebuilt at the
		// centre of cell 5 and grid cell 6 (row 0, column 0) is chosen.
		if (pendingSlot != -1) {
			UiLayout.getInstance().setAnimated(2,pendingSlot,false);
		}
		pendingSlot = -1;
		this.position = UiLayout.getInstance().cellRect(2, 5);
		this.sprite = new AnimationPlayer(GameLoop.gameState.focus.getMap(),
				this.position.getCenterX(), this.position.getCenterY(), 3);
		this.slot = 6;
		selectSlot(slot);
	}

	@Override
	protected final void onShow() {
	}

	@Override
	protected final void onActivate() {
		if(this.tileId >= 0 && this.sprite != null) {
			// update() runs on every activate. A projectile is added at the centre of cell 5 when
			// the current frame has priority 9 and the sprite's delay is 0, with type = mode |
			// step * 16; for example mode 3 and step 2 give 3 | 32 = 35.
			this.sprite.update();
			var atlas = this.sprite.atlas;
			var idx = this.sprite.actionId;
			var idx2 = this.sprite.frame;
			if (atlas.getPriority(idx, idx2) == 9 && sprite.delay == 0) {
				byte log2Size = atlas.getStep(idx, idx2);
				var type = (short) (atlas.getMode(idx, idx2) | log2Size * 16);
				ProjectileManager.getInstance().add(type, new Point(this.position.getCenterX(), this.position.getCenterY()));
			}
		}
		var bag = GameLoop.gameState.focus.deck;
		var bagSize = bag.getSize();
		// Deck indexes 0..getSize()-1 map to lock cells 27 onward.
		for(short i = 0;i < bagSize; i ++) {
			if (bag.isSet(i)) {
				// Lock cells start at 27, one under each list cell 16..25. Items already owned hide
				// their lock; the others show it and a touch on them asks for payment.
				UiLayout.getInstance().setHidden(2, i + 27, true);
			} else {
				UiLayout.getInstance().setHidden(2, i + 27, false);
			}
		}
	}
}
