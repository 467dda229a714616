/*
 * Keeps a selected index over total items, shown one page at a time through a fixed set of slot
 * keys on one UiLayout layer. handleInput turns key presses into next or previous item, confirm,
 * and row jumps. setIndex moves the cell animation and notifies the listener, and draw asks the
 * listener to paint each item on the current page. wrap is only set in the constructor, always to
 * true, so selection wraps at both ends.
 */
package engine.ui.widget;

import engine.map.UiLayout;
import engine.util.KeyState;
import app.render.Renderer;

public final class PagedList {
   private short[] keys;
   private PagedListener listener;
   private short layer;
   private boolean wrap;
   private int index;
   private int perPage;
   private int total;
   public static int flagsMask = 49151;
   public static int colorMask = 8026746;
   /**
    * Key bits tested by handleInput. They are public, so callers can remap them.
    */
   public int keyPrev = 1;
   public int keyNext = 2;
   public int keyPrevPage = 4;
   public int keyNextPage = 8;
   /**
    * Lets a caller block next or previous item moves without touching the other keys.
    */
   public boolean prevDisabled;
   public boolean nextDisabled;

   public PagedList(PagedListener listener) {
      // Defaults to layer 14 with keys 31 to 36, six items per page and six items in total.
      this((short)14, (short)31, 6, 6, listener);
   }

   public PagedList(short layer, short firstKey, int slotCount, int total, PagedListener listener) {
      this(layer, firstKey, slotCount, slotCount, total, listener);
   }

   /**
    * perPage is the row length for page jumps. When it equals slotCount, the page keys do nothing.
    */
   public PagedList(short layer, short firstKey, int slotCount, int perPage, int total, PagedListener listener) {
      this.layer = layer;
      this.listener = listener;
      this.wrap = true;
      this.fillKeys(firstKey, slotCount);
      this.index = 0;
      this.perPage = perPage;
      this.total = total;
   }

   private void fillKeys(short firstKey, int count) {
      this.keys = new short[count];

      for(int i = 0; i < count; ++i) {
         this.keys[i] = (short)(firstKey + i);
      }

   }

   public final void setIndex(int index) {
      // Stops the old cell's animation before the index changes, so only the selected cell
      // animates.
      UiLayout.getInstance().setAnimated(this.layer, this.currentKey(), false);
      this.index = index;
      UiLayout.getInstance().setAnimated(this.layer, this.currentKey(), true);
      if (this.listener != null) {
         this.listener.onIndexChange(this.index);
      }

   }

   public final void draw(Renderer renderer) {
      int page = this.getPage();

      // Draws items from page * slots up to the next page or total. For example, with 4 slots,
      // total 10 and index 9, items 8 and 9 use keys[0] and keys[1].
      for(int i = this.keys.length * page; i < (page + 1) * this.keys.length && i < this.total; ++i) {
         short key = this.keys[i % this.keys.length];
         if (this.listener != null) {
            this.listener.drawItem(renderer, this.layer, key, i);
         }
      }

   }

   public final void setKeys(short[] keys) {
      // Replaces the slot keys and makes the item count equal to their count. The index is left as
      // it is.
      this.keys = keys;
      this.total = keys.length;
   }

   public final short[] getKeys() {
      return this.keys;
   }

   public final int getSlotCount() {
      return this.keys.length;
   }

   public final int getTotal() {
      return this.total;
   }

   public final int getPageCount() {
      // Ceiling division that is never below 1. For example, 10 items in 4 slots give 3 pages.
      return this.keys.length != 0?Math.max(1, (this.total + this.keys.length - 1) / this.keys.length):1;
   }

   public final int getPage() {
      return this.keys.length != 0?this.index / this.keys.length:0;
   }

   public final void selectFirst() {
      this.setIndex(0);
   }

   public final void handleInput() {
      // With no items nothing runs, which also keeps the modulo by total from dividing by zero.
      if (this.total > 0) {
         // At most one action runs per call, checked in this order: next, previous, confirm,
         // previous row, next row.
         if (!this.nextDisabled && KeyState.isPressed(this.keyNext)) {
            this.selectNext();
         } else if (!this.prevDisabled && KeyState.isPressed(this.keyPrev)) {
            if (!this.wrap && this.index <= 0) {
               UiLayout.getInstance().setAnimated(this.layer, this.keys[this.index], false);
            } else {
               // Moves back and wraps. For example, index 0 of 5 items goes to 4.
               this.setIndex((this.index + this.total - 1) % this.total);
            }
         } else if (KeyState.isPressed(327680)) {
            if (this.listener != null) {
               this.listener.onPageChange(this.index);
            }
         } else if (KeyState.isPressed(this.keyPrevPage) && this.perPage != this.keys.length) {
            if (!this.wrap && this.index < this.perPage) {
               return;
            }

            // Moves up one row and keeps the column, wrapping to the last row and clamping to the
            // last item. For example, perPage 3, total 8 and index 1 give row (0 + 2) % 3 = 2, so
            // index 7.
            int row = this.index / this.perPage;
            int column = this.index % this.perPage;
            int rows = (this.total + this.perPage - 1) / this.perPage;
            this.setIndex(Math.min((row + rows - 1) % rows * this.perPage + column, this.total - 1));
         } else if (KeyState.isPressed(this.keyNextPage) && this.perPage != this.keys.length && (this.wrap || this.index < this.total - this.perPage)) {
            int row = this.index / this.perPage;
            int column = this.index % this.perPage;
            int rows = (this.total + this.perPage - 1) / this.perPage;
            // Moves down one row. For example, index 7 of 8 with perPage 3 wraps to row 0 and
            // keeps column 1, so index 1.
            this.setIndex(Math.min((row + 1) % rows * this.perPage + column, this.total - 1));
         }

      }
   }

   public final void selectNext() {
      // The next item after the last one wraps to 0 when wrap is set.
      if (this.wrap || this.index < this.total - 1) {
         this.setIndex((this.index + 1) % this.total);
      }

   }

   public final int getIndex() {
      return this.index;
   }

   public final short currentKey() {
      return this.keys[this.index % this.keys.length];
   }

   /**
    * Returns to index 0 without animating the first cell or notifying the listener.
    */
   public final void reset() {
      if (this.keys.length > 0) {
         UiLayout.getInstance().setAnimated(this.layer, this.currentKey(), false);
      }

      this.index = 0;
   }
}
