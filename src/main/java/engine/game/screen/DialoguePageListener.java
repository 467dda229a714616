/*
 * Draws each option of a DialoguePage's PagedList, the selected one in red (16711680 is 0xFF0000)
 * and the rest in white. On confirm it stores the chosen index as a ResourceTable flag under the
 * page's index, then closes the page.
 */
package engine.game.screen;

import engine.map.ResourceTable;
import engine.map.UiLayout;
import engine.state.ScreenManager;
import engine.ui.widget.PagedListener;
import app.render.Renderer;

/**
 * Bridges the PagedList of a DialoguePage back to its options and closes the page on confirm.
 */
final class DialoguePageListener implements PagedListener {
   final DialoguePage owner;

   DialoguePageListener(DialoguePage owner) {
      this.owner = owner;
   }

   /**
    * No work is needed here, because drawItem compares against the current index on every frame.
    */
   @Override
   public final void onIndexChange(int index) {
   }

   @Override
   public final void drawItem(Renderer renderer, int layer, int cell, int index) {
      UiLayout.getInstance().drawAligned(renderer, this.owner.options[index], this.owner.pager.getIndex() == index ? 16711680 : 16777215, layer, cell, 33);
   }

   @Override
   public final void onPageChange(int index) {
      // Stops the selected cell's animation on layer 12 before the page is left.
      UiLayout.getInstance().setAnimated(12, this.owner.pager.currentKey(), false);
      ResourceTable.getInstance();
      ResourceTable.setFlag(this.owner.index, (byte)this.owner.pager.getIndex());
      ScreenManager.getInstance().restorePrevious();
   }
}
