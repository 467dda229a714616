/*
 * Callbacks from PagedList: the selection moved, draw one visible item in its cell, or confirm was
 * pressed.
 */
package engine.ui.widget;

import app.render.Renderer;

public interface PagedListener {
   void onIndexChange(int index);

   void drawItem(Renderer renderer, int layer, int cell, int index);

   void onPageChange(int index);
}
