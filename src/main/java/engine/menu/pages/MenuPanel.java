/*
 * Hosts one of four pages (StatAllocate, SkillLoadoutPanel, ShopPanel, SettingsPanel), chosen with
 * tab cells 2 to 5 of layout group 0 or with keys in onActivate. obtainSkill caches the pages in
 * the static skills array, and onShow drops the whole cache. Touches and draws are passed on to
 * the current page. Switching tabs works only while the current page's isVisible returns true;
 * otherwise, touching a tab from a StatAllocate page shows a banner.
 */
package engine.menu.pages;

import engine.audio.SoundManager;
import engine.effects.Banner;
import engine.map.UiLayout;
import engine.state.ScreenManager;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.Widget;
import engine.util.KeyState;
import app.render.Rect2;
import app.render.Renderer;

public final class MenuPanel extends Widget {
   /**
    * Static, and indexed by page index minus 1. It is null after onShow until onUpdate rebuilds
    * it.
    */
   private static Widget[] skills;
   int slot;
   int previousSlot;
   private Widget current;

   public MenuPanel() {
      super(0);
      this.slot = -1;
      this.previousSlot = -1;
      SoundManager.getInstance().playMusic(1);
      this.onUpdate();
   }

   // Returns the cached page for a 1-based index, creating it on first use.
   private static Widget obtainSkill(int index) {
      Widget skill;
      // Indexes 1 to 4 each reach one switch case. A cached page is refreshed with update()
      // instead of being created again.
      if((skill = skills[index - 1]) == null) {
         switch(index - 1) {
         case 0:
            skill = new StatAllocate();
            break;
         case 1:
            skill = new SkillLoadoutPanel();
            break;
         case 2:
            skill = new ShopPanel();
            break;
         case 3:
            skill = new SettingsPanel();
         }
      } else {
         skill.update();
      }

      skills[index - 1] = skill;
      return skill;
   }

   private void refreshSkillIcons() {
      // The old slot's highlight is turned off before the new slot is worked out.
      this.previousSlot = this.slot;
      if(this.previousSlot != -1) {
         UiLayout.getInstance().setAnimated(0, this.previousSlot, false);
      }

      // slot comes from the current page's itemId: itemId 6 maps to cell 5 and any other itemId to
      // itemId + 1, so itemId 1 lights cell 2. Of cells 2 to 5, only that cell is marked dirty and
      // animated.
      for(int i = 0; i < 4; ++i) {
         if(this.current.getItemId() == 6) {
            this.slot = this.current.getItemId() - 3 + 2;
         } else {
            this.slot = this.current.getItemId() - 1 + 2;
         }

         if(this.slot == i + 2) {
            UiLayout.getInstance().markDirty(0, this.slot);
            UiLayout.getInstance().setAnimated(0, this.slot, true);
         } else {
            UiLayout.getInstance().setAnimated(0, i + 2, false);
         }
      }

   }

   public final void onTouch(int x, int y) {
      super.onTouch(x, y);
      if(this.current != null) {
         this.current.onTouch(x, y);
         int cell;
         if(this.current.isVisible()) {
            for(cell = 2; cell <= 5; ++cell) {
               if(Rect2.contains(UiLayout.getInstance().cellRect(0, cell), x, y)) {
                  SoundManager.getInstance().playEffect(55);
                  HudRenderer.reset();
                  // Tab cells 2 to 5 map to page indexes 1 to 4.
                  this.current = obtainSkill(cell - 2 + 1);
                  this.refreshSkillIcons();
               }
            }
         } else {
            for(cell = 2; cell <= 5; ++cell) {
               if(Rect2.contains(UiLayout.getInstance().cellRect(0, cell), x, y) && this.current instanceof StatAllocate) {
                  Banner.showBanner("\u8bf7\u5148\u786e\u8ba4\u6216\u91cd\u7f6e\u5206\u914d\u7684\u6280\u80fd\u70b9");
               }
            }
         }
      }

   }

   public final void draw(Renderer renderer) {
      super.draw(renderer);
      if(this.current != null) {
         this.current.draw(renderer);
      }

   }

   protected final void drawContent(Renderer renderer) {
   }

   public final void selectSkill(int index) {
      if(this.current != null) {
         this.current.show();
      }

      this.slot = index - 1;
      this.current = obtainSkill(index);
      this.current.update();
      this.refreshSkillIcons();
   }

   protected final void onUpdate() {
      // A fresh array discards all cached pages before page 1 is selected.
      skills = new Widget[4];
      this.selectSkill(1);
   }

   protected final void onShow() {
      for(int i = 0; i < skills.length; ++i) {
         skills[i] = null;
      }

      skills = null;
      if(this.current != null) {
         this.current.show();
         this.current = null;
      }

      HudRenderer.reset();
   }

   protected final void onActivate() {
      if(this.current != null) {
         this.current.build();
         if(this.current != null && this.current.isVisible()) {
            int index = this.current.getItemId() - 1;
            if(KeyState.isPressed(8)) {
               // Moves to the next page with wraparound: itemId 4 gives index 3, then 4 % 4 + 1 =
               // 1.
               ++index;
               this.selectSkill(index % 4 + 1);
            } else if(KeyState.isPressed(4)) {
               // Adding 3 modulo 4 steps back one page, so itemId 1 gives (0 + 3) % 4 + 1 = 4.
               index += 3;
               this.selectSkill(index % 4 + 1);
            } else if(KeyState.isPressed(131072)) {
               // Clears the tab highlight before returning to the previous screen.
               UiLayout.getInstance().setAnimated(0, this.slot, false);
               ScreenManager.getInstance().restorePrevious();
            }
         }
      }

   }
}
