/*
 * Listens to the shop's item list. It draws each item's icon from the frame or the entry table,
 * depending on the category tab, keeps the HUD selection in step with it, and opens the quantity
 * or confirm step when an item is chosen.
 */
package engine.game.screen;

import app.render.Renderer;
import engine.map.UiLayout;
import engine.map.TileTables;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.PagedListener;

final class ShopDetailListener implements PagedListener {
	final ShopScreen screen;
	ShopDetailListener(ShopScreen screen) {
		this.screen = screen;
	}

	public final void onIndexChange(int index) {
		HudRenderer.setSelection(14, this.screen.detailList.currentKey());
		UiLayout.getInstance().resetCellState(14, this.screen.detailList.currentKey());
	}

	public final void drawItem(Renderer d1, int x, int y, int index) {
		short itemId = this.screen.itemIds[index];
		if (this.screen.itemList.getIndex() == 0) {
			UiLayout.getInstance().drawIcon(d1, TileTables.frameStats[itemId][TileTables.ROW_0], x, y);
		} else {
			UiLayout.getInstance().drawIcon(d1, TileTables.entryStats[itemId][TileTables.CELL_0], x, y);
		}
	}

	public final void onPageChange(int index) {
		// The bounds check stops a page change with no valid item from resetting the quantity and
		// opening the panel.
		if (index >= 0 && index < this.screen.itemIds.length) {
			ShopScreen.resetQuantity(this.screen);
			this.screen.openQuantityPanel();
		}
	}
}
