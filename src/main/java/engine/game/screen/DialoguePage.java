/*
 * Shows a modal dialogue page over the game world in one of three modes. Mode 0 pages through
 * wrapped text with an optional heading and an optional image from a slot. Mode 1 types out
 * wrapped text one page at a time. Mode 2 shows a titled option list from ResourceTable, and
 * DialoguePageListener stores the choice. The constructors only store text, while onEnter resets
 * layout cells and either builds the PagedList or splits the description into pages with
 * HudRenderer.wrapText. Each frame, onUpdate advances on the 327680 key mask and closes through
 * ScreenManager.restorePrevious, and onRender draws the world first and this page on top.
 */
package engine.game.screen;

import engine.GameLoop;
import engine.audio.SoundManager;
import engine.map.GameAssets;
import engine.map.ResourceTable;
import engine.map.UiLayout;
import engine.battle.SkillAction;
import engine.script.MapCodec;
import engine.state.GameScreen;
import engine.state.ScreenManager;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.PagedList;
import engine.ui.widget.PagedListener;
import engine.menu.pages.StatusPanel;
import engine.util.KeyState;
import app.render.Rect2;
import app.render.Renderer;

public final class DialoguePage extends GameScreen {
   private String title;
   private String description;
   private String prefix;
   /**
    * Package-private because DialoguePageListener reads the option strings when it draws each list
    * item.
    */
   String[] options;
   private short titleY;
   private short bodyY;
   private short iconY;
   private String[] lines;
   private int lineIndex;
   /**
    * Only built in mode 2, by onEnter. The listener reads its index and current key.
    */
   PagedList pager;
   private byte mode;
   /**
    * ResourceTable id that supplies the title and options. On confirm, the listener stores the
    * chosen option as a flag under this id.
    */
   byte index;
   private byte variant;
   private short slot;
   /**
    * Two-element array that is zeroed whenever the page advances and is passed to renderAndCheck
    * with the image slot.
    */
   private short[] offsets;
   /**
    * Time of the last sound effect 58. Zero means none has played since onEnter.
    */
   private long lastHitTime;
   StatusPanel effects;
   /**
    * Result of drawTypedText in mode 1. While it is false, a tap only sets tapped instead of
    * advancing the page.
    */
   private boolean ready = true;
   private boolean tapped = false;
   private PagedListener pagerListener = new DialoguePageListener(this);

   /**
    * Builds a mode 2 page whose title and option list both come from ResourceTable under the same
    * id.
    */
   public DialoguePage(byte index) {
      this.mode = 2;
      this.index = index;
      this.title = ResourceTable.getInstance().getString(index);
      this.options = ResourceTable.getInstance().getSubStrings(index);
   }

   /**
    * Only modes 0 and 1 store the text. With any other mode, description stays null.
    */
   public DialoguePage(byte mode, String text, byte variant, short slot) {
      this.variant = variant;
      this.slot = slot;
      this.mode = mode;
      switch(this.mode) {
      case 0:
         // text before a full-width colon is shown as a separate heading
         int colon = text.indexOf('：');
         if (colon != -1) {
            this.prefix = text.substring(0, colon);
            this.description = text.substring(colon + 1);
         } else {
            this.description = text;
         }
         break;
      case 1:
         this.description = text;
      }

   }

   @Override
   protected final void onEnter() {
      KeyState.reset();
      this.lastHitTime = 0L;
      // Mode 2 uses layer 12. Its list has 4 slots on keys 3 to 6, shows 4 items per page and has
      // one item per option.
      if (this.mode == 2) {
         UiLayout.getInstance().resetCell(12, 1);
         this.pager = new PagedList((short)12, (short)3, 4, this.options.length, this.pagerListener);
         this.pager.selectFirst();
      } else {
         UiLayout.getInstance().resetCell(17, 1);
         UiLayout.getInstance().resetCell(9, 1);
         switch(this.mode) {
         case 0:
            // Variant 0 uses cells 5, 7 and 8 for heading, body and image and shows cell 3 of
            // layer 9. Any other variant uses cells 4, 6 and 9 and shows cell 2 instead.
            switch(this.variant) {
            case 0:
               this.titleY = 5;
               this.bodyY = 7;
               this.iconY = 8;
               UiLayout.getInstance().setHidden(9, 2, true);
               UiLayout.getInstance().setHidden(9, 3, false);
               UiLayout.getInstance().resetCell(9, 3);
               break;
            default:
               this.titleY = 4;
               this.bodyY = 6;
               this.iconY = 9;
               UiLayout.getInstance().setHidden(9, 2, false);
               UiLayout.getInstance().setHidden(9, 3, true);
               UiLayout.getInstance().resetCell(9, 2);
            }
            break;
         case 1:
            UiLayout.getInstance().setHidden(9, 2, true);
            UiLayout.getInstance().setHidden(9, 3, true);
         }

         // A negative slot means no image is drawn, so the body moves to cell 10. In mode 1 this
         // is the only place bodyY is set, so otherwise it keeps its earlier value, 0 on a fresh
         // page.
         if (this.slot < 0) {
            this.bodyY = 10;
         }

         // Each entry in lines is one page of wrapped text sized to cell bodyY of layer 9.
         // lineIndex selects the page that draw shows.
         this.lines = HudRenderer.wrapText(this.description, this.bodyY);
         this.lineIndex = 0;
         this.offsets = new short[2];
         // Quest markers stay hidden while the page is open; onExit shows them again.
         SkillAction.questMarkersShown = false;
      }
   }

   // returns true once the last line is passed and the page was not closed
   protected final boolean update(boolean closeWhenDone) {
      // Modes 0 and 1 share the paging rule. For example, with 3 pages the third confirm sets
      // lineIndex to 3, which either closes the page or returns true.
      switch(this.mode) {
      case 0:
         // Input is ignored until cell 1 of layer 9 reports ready, so a key press during the
         // opening animation does not skip a page.
         if (UiLayout.getInstance().isReady(9, 1) && KeyState.isPressed(327680)) {
            ++this.lineIndex;
            this.offsets[0] = 0;
            this.offsets[1] = 0;
            if (this.lineIndex >= this.lines.length) {
               if (closeWhenDone) {
                  ScreenManager.getInstance().restorePrevious();
               } else {
                  return true;
               }
            }
         }
         break;
      case 1:
         if (UiLayout.getInstance().isReady(17, 1) && KeyState.isPressed(327680)) {
            ++this.lineIndex;
            this.offsets[0] = 0;
            this.offsets[1] = 0;
            // The next page types out again; a tap on the last one does not skip it.
            this.tapped = false;
            if (this.lineIndex >= this.lines.length) {
               if (closeWhenDone) {
                  ScreenManager.getInstance().restorePrevious();
               } else {
                  return true;
               }
            }
         }
         break;
      case 2:
         if (UiLayout.getInstance().isReady(12, 1)) {
            // The list handles its own keys; a confirm reaches DialoguePageListener.onPageChange,
            // which closes this page.
            this.pager.handleInput();
         }
      }

      return false;
   }

   @Override
   protected final void onUpdate() {
      // When run as a screen, the page always closes itself after its last page.
      this.update(true);
   }

   @Override
   protected final void onRender(Renderer renderer) {
      GameLoop.gameState.renderAll(renderer);
      this.draw(renderer);
   }

   @Override
   public final void onPointerHit(int x, int y) {
      // A tap in mode 0 presses mask 262144, a bit inside the 327680 mask that update tests. Mode
      // 2 ignores taps here.
      switch(this.mode) {
      case 0:
         KeyState.pressMask(256 * 1024);
         break;
      case 1:
         // While the text is still typing, the tap is passed to drawTypedText through tapped on
         // the next draw instead of turning the page.
         if (!this.ready) {
            this.tapped = true;
         } else {
            KeyState.pressMask(256 * 1024);
         }
      }

   }

   @Override
   protected final void onExit() {
      // Releases the text references. After this, draw must not run again without a new onEnter.
      this.prefix = null;
      this.lines = null;
      this.title = null;
      this.options = null;
      SkillAction.questMarkersShown = true;
   }

   public final void draw(Renderer renderer) {
      switch(this.mode) {
      case 0:
         UiLayout.getInstance().drawLayer(renderer, 9);
         if (UiLayout.getInstance().isReady(9, 1)) {
            // The heading is drawn in white, 16777215 being 0xFFFFFF.
            UiLayout.getInstance().drawLabel(renderer, this.lines[this.lineIndex], 9, this.bodyY);
            if (this.prefix != null) {
               UiLayout.getInstance().drawAligned(renderer, this.prefix, 16777215, 9, this.titleY, 33);
            }

            if (this.slot >= 0) {
               Rect2 iconRect = UiLayout.getInstance().cellRect(9, this.iconY);
               // The image sits at the bottom centre of cell iconY. Variant 1 passes true as the
               // last argument.
               GameAssets.instance().renderAndCheck(renderer, 1, this.slot, iconRect.getBottomCenter(), this.offsets, this.variant == 1);
            }
         }
         break;
      case 1:
         UiLayout.getInstance().drawLayer(renderer, 17);
         // When script variable 38 equals 1, a StatusPanel is created the first time it is needed,
         // then kept and drawn each frame.
         if (MapCodec.getVar(38) == 1) {
            if (this.effects == null) {
               this.effects = new StatusPanel();
            }

            this.effects.draw(renderer);
         }

         if (UiLayout.getInstance().isReady(17, 1)) {
            // drawTypedText reports whether the page has finished typing. While it has, sound 58
            // plays at most once per 2000 ms. For example, if the page becomes ready at t=1000 the
            // sound plays then, and next at t=3001 or later.
            this.ready = UiLayout.getInstance().drawTypedText(renderer, this.lines[this.lineIndex], this.tapped);
            if (this.ready) {
               long now = System.currentTimeMillis();
               if (this.lastHitTime == 0L || now - this.lastHitTime > 2000L) {
                  SoundManager.getInstance().playEffect(58);
                  this.lastHitTime = now;
               }
            }
         }
         break;
      case 2:
         UiLayout.getInstance().drawLayer(renderer, 12);
         if (UiLayout.getInstance().isReady(12, 1)) {
            // The title is drawn in white at cell 2 of layer 12, above the option list.
            UiLayout.getInstance().drawAligned(renderer, this.title, 16777215, 12, 2, 3);
            this.pager.draw(renderer);
         }
      }

   }
}
