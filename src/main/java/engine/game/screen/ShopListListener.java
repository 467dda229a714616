/*
 * Listens to the shop's category tabs. Each tab change rebuilds the shop's item id list and a new
 * detail list sized to it; choosing a tab moves the shop into its item list.
 */
package engine.game.screen;

import app.render.Renderer;
import engine.map.TileTables;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.PagedList;
import engine.ui.widget.PagedListener;

final class ShopListListener implements PagedListener {
	final ShopScreen screen;
	ShopListListener(ShopScreen screen) {
		this.screen = screen;
	}

	public final void onIndexChange(int index) {
		HudRenderer.setSelection(14, this.screen.itemList.currentKey());
		// The old detail list is dropped before the new one is built, because its size depends on
		// the new itemIds.
		this.screen.detailList = null;

		if (index == 0) {
			this.screen.itemIds = TileTables.pairSetC[this.screen.categoryIndex];
		} else {
			// Tab 0 uses the category's fixed list, and every later tab filters by type index - 1;
			// for example, tab 3 keeps items whose type column is 2.
			this.screen.itemIds = ShopScreen.filterItems(this.screen.categoryIndex, index - 1);
		}

		this.screen.detailList = new PagedList((short)14, (short)7, 24, 8, this.screen.itemIds.length, this.screen.detailListener);
		this.screen.detailList.keyPrev = 4;
		this.screen.detailList.keyNext = 8;
		this.screen.detailList.keyPrevPage = 1;
		this.screen.detailList.keyNextPage = 2;
	}

	public final void onPageChange(int index) {
		ShopScreen.enterDetail(this.screen);
		this.screen.detailList.selectFirst();
	}
	public final void drawItem(Renderer d1, int x, int y, int index) {
	}
}
