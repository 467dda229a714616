/*
 * A shop with three states held in state: 0 browses category tabs (itemList), 1 browses the items
 * of the current tab (detailList), and 2 chooses a quantity or confirms a purchase. The two
 * listener classes move the screen between states and rebuild itemIds and detailList when the tab
 * changes. Tab 0 holds frame items, which are bought in a quantity and added as counts; the other
 * tabs hold entry items, which skip the quantity step and are added one at a time with generated
 * stats. Purchases are paid from the player's score, and a shortage queues a message.
 */
package engine.game.screen;

import app.render.Renderer;
import engine.GameLoop;
import engine.map.UiLayout;
import engine.map.TileTables;
import engine.save.PlayerData;
import engine.save.PlayerState;
import engine.util.KeyState;
import engine.camera.CameraManager;
import engine.state.GameScreen;
import engine.state.ScreenManager;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.PagedList;
import engine.ui.widget.PagedListener;

public final class ShopScreen extends GameScreen {
	/**
	 * 0 means category tabs, 1 means item list and 2 means quantity or confirm; onUpdate and
	 * onRender branch on it.
	 */
	int state;
	private boolean confirming;
	int quantity;
	PagedList itemList;
	short[] itemIds;
	PagedList detailList;
	private PagedListener listListener;
	PagedListener detailListener;
	int categoryIndex;

	public ShopScreen(int categoryIndex) {
		this.listListener = new ShopListListener(this);
		this.detailListener = new ShopDetailListener(this);
		this.categoryIndex = categoryIndex;
	}

	// items of the category whose type column matches the given type
	static short[] filterItems(int category, int type) {
		short[] items = TileTables.pairSetB[category];
		short[] matches = new short[items.length];
		int count = 0;
		for (int i = 0; i < matches.length; ++i) {
			if (TileTables.entryStats[items[i]][TileTables.CELL_3] == type) {
				matches[count] = items[i];
				++count;
			}
		}
		// The matches are trimmed to the number found; for example, if 2 of 5 items match, a
		// 2-element array is returned, and if none match, an empty one.
		short[] result = new short[count];
		System.arraycopy(matches, 0, result, 0, count);
		return result;
	}

	static void enterDetail(ShopScreen screen) {
		screen.state = 1;
	}

	static void resetQuantity(ShopScreen screen) {
		screen.quantity = 1;
	}

	private void openDetail() {
		this.state = 1;
		this.detailList.setIndex(this.detailList.getIndex());
	}

	/**
	 * Entry tabs go straight to confirmation, so the quantity panel in onRender only ever shows
	 * tab-0 frame items.
	 */
	final void openQuantityPanel() {
		HudRenderer.reset();
		this.state = 2;
		if (this.itemList.getIndex() != 0) {
			this.showConfirm();
		}
	}

	private void showConfirm() {
		this.confirming = true;
		UiLayout.getInstance().resetCell(25, 1);
	}

	/**
	 * After a purchase or a cancel, entry items return to the item list, and frame items return to
	 * the quantity panel so that more can be bought.
	 */
	private void closeConfirm() {
		this.confirming = false;
		if (this.itemList.getIndex() != 0) {
			this.openDetail();
		} else {
			this.openQuantityPanel();
		}
	}

	protected final void onEnter() {
		this.itemList = new PagedList(this.listListener);
		this.itemList.keyPrev = 4;
		this.itemList.keyNext = 8;
		this.itemList.selectFirst();
		this.state = 0;
	}

	protected final void onUpdate() {
		switch (this.state) {
		case 0:
			this.itemList.handleInput();
			// Backing out of the category tabs leaves the shop for the screen that opened it.
			if (KeyState.isPressed(131072)) {
				ScreenManager.getInstance().restorePrevious();
			}
			break;
		case 1:
			this.detailList.handleInput();
			if (KeyState.isPressed(131072)) {
				UiLayout.getInstance().setAnimated(14, this.detailList.currentKey(), false);
				this.state = 0;
				this.itemList.setIndex(this.itemList.getIndex());
			}
			break;
		case 2:
			if (this.confirming) {
				if (UiLayout.getInstance().isReady(25, 1)) {
					if (KeyState.isPressed(327680)) {
						// The price is unit cost times quantity; for example, 50 * 3 = 150, and
						// with a score of 120 the message is queued and nothing is bought.
						short itemId = this.itemIds[this.detailList.getIndex()];
						int price;
						if (this.itemList.getIndex() == 0) {
							price = TileTables.frameStats[itemId][TileTables.ROW_1] * this.quantity;
						} else {
							price = TileTables.entryStats[itemId][TileTables.CELL_1] * this.quantity;
						}
						if (GameLoop.gameState.focus.score < price) {
							GameScreen.addMessage("金币不足");
						} else {
							GameLoop.gameState.focus.score -= price;
							if (this.itemList.getIndex() == 0) {
								GameLoop.gameState.focus.deck.addCount(itemId, this.quantity);
							} else {
								// Entry purchases add one entry with stats generated for the
								// player's type; quantity affects only the price.
								short[] stats = PlayerData.generateStats(itemId, GameLoop.gameState.focus.type, (short)0);
								GameLoop.gameState.focus.deck.addEntry(itemId, stats);
							}
						}
						this.closeConfirm();
					} else if (KeyState.isPressed(131072)) {
						this.closeConfirm();
					}
				}
			} else if (KeyState.isPressed(4)) {
				// The quantity never drops below 1, and each press changes it by 1.
				if (this.quantity > 1) {
					--this.quantity;
				}
			} else if (KeyState.isPressed(8)) {
				++this.quantity;
			} else if (KeyState.isPressed(327680)) {
				this.showConfirm();
			} else if (KeyState.isPressed(131072)) {
				this.openDetail();
			}
		default:
			break;
		}
	}

	protected final void onRender(Renderer d1) {
		d1.fillRect(Renderer.screenBounds);
		d1.drawImage(GameLoop.gameState.tileMap.getBufferImage(), 0, 0, 0);
		UiLayout.getInstance().drawLayer(d1, 14);
		HudRenderer.drawGold(d1, 14, 41);
		if (this.detailList != null) {
			this.detailList.draw(d1);
			UiLayout.getInstance().drawProgress(d1, this.detailList.getPage(), this.detailList.getPageCount());
			if (this.detailList.getTotal() > 0 && this.detailList.getIndex() >= 0) {
				String title;
				String desc;
				short value;
				// Only drawn when the list has items and a valid selection, so the index into
				// itemIds is in range.
				short itemId = this.itemIds[this.detailList.getIndex()];
				if (this.itemList.getIndex() == 0) {
					title = TileTables.frameNames[itemId][0];
					desc = TileTables.frameNames[itemId][1];
					value = TileTables.frameStats[itemId][TileTables.ROW_1];
				} else {
					title = TileTables.entryNames[itemId][0] + "(Lv." + TileTables.entryStats[itemId][TileTables.CELL_2] + ")";
					desc = TileTables.entryNames[itemId][1] + '\n' + PlayerState.describe(itemId);
					value = TileTables.entryStats[itemId][TileTables.CELL_1];
				}
				HudRenderer.drawValue(d1, 14, 38, value, 0);
				UiLayout.getInstance().drawText(d1, title);
				UiLayout.getInstance().drawLabel(d1, desc, 14, 40);
			}
		}
		if (this.state == 2) {
			if (this.confirming) {
				UiLayout.getInstance().drawLayer(d1, 25);
				if (UiLayout.getInstance().isReady(25, 1)) {
					UiLayout.getInstance().drawAligned(d1, "购买确认", 16777215, 25, 4, 33);
					UiLayout.getInstance().drawLabel(d1, "是否确认购买？", 25, 5);
				}
			} else {
				// Reached only for frame items, because entry tabs always set confirming, which is
				// why frameNames and frameStats are used without checking the tab.
				short itemId = this.itemIds[this.detailList.getIndex()];
				String name = TileTables.frameNames[itemId][0];
				int total = TileTables.frameStats[itemId][TileTables.ROW_1] * this.quantity;
				UiLayout.getInstance().drawLayer(d1, 27);
				UiLayout.getInstance().drawAligned(d1, name, 16777215, 27, 2, 33);
				HudRenderer.drawValue(d1, 27, 3, this.quantity, 0);
				HudRenderer.drawValue(d1, 27, 4, total, 0);
			}
		}
	}
	protected final void onExit() {
		// Clears the tab's animated state and forces a full viewport update so that the next
		// screen starts from a fresh view.
		UiLayout.getInstance().setAnimated(14, this.itemList.currentKey(), false);
		HudRenderer.reset();
		GameLoop.gameState.tileMap.updateViewport(CameraManager.getInstance().cameraPos, true);
	}
}
