/*
 * Base for UI parts tied to one UiLayout layer id, itemId. draw paints that layer and then
 * drawContent, build runs onActivate, and update runs onUpdate. Construction makes sure the HUD
 * images are loaded.
 */
package engine.ui.widget;

import engine.map.UiLayout;
import app.render.Renderer;

public abstract class Widget {
   protected int itemId;

   public Widget(int itemId) {
      this.itemId = itemId;
      HudRenderer.loadImages();
   }

   public final void update() {
      this.onUpdate();
   }

   public void build() {
      this.onActivate();
   }

   public void draw(Renderer renderer) {
      UiLayout.getInstance().drawLayer(renderer, this.itemId);
      this.drawContent(renderer);
   }

   public boolean isVisible() {
      return true;
   }

   public void reset() {
   }

   public void show() {
      // Stops the animation of cell itemId on layer 0 and clears the row for itemId before the
      // subclass's onShow runs.
      UiLayout.getInstance().setAnimated(0, this.getItemId(), false);
      UiLayout.getInstance().clearRow(this.getItemId());
      this.onShow();
   }

   protected abstract void drawContent(Renderer renderer);

   protected abstract void onActivate();

   protected abstract void onUpdate();

   protected abstract void onShow();

   public void onSelect(int value) {
   }

   public void onTouch(int x, int y) {
   }

   public int getItemId() {
      return this.itemId;
   }

   public void onChange(int value) {
   }
}
