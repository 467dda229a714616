/*
 * Draws the in-battle HUD for the focused BattleController. It shows HP and SP bars that grow with
 * rank and upgrade levels, a message queue with at most three messages on show, skill slot buttons
 * 25 to 29 and several touch buttons. drawContent calls onActivate first on each draw, so message
 * expiry and key-driven button highlights update before anything is painted. Touches either act
 * directly (skill group toggle, payment screen, startBattle calls, skill use) or inject key masks
 * for the key handling to pick up. Messages, images and activeButton are static and shared.
 * onUpdate must run before addMessage or drawContent, because it creates the message queue and
 * loads the images.
 */
package engine.menu.pages;

import java.util.Vector;

import b.a.a.Image;
import engine.GameLoop;
import engine.audio.GameUtil;
import engine.effects.Avatar;
import engine.effects.Banner;
import engine.effects.ButtonController;
import engine.effects.HitOrbSystem;
import engine.map.UiLayout;
import engine.battle.BattleController;
import engine.save.PlayerState;
import engine.state.GameScreen;
import engine.state.ScreenManager;
import engine.game.screen.PaymentScreen;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.Widget;
import engine.util.KeyState;
import app.render.Rect2;
import app.render.Renderer;

public final class StatusPanel extends Widget {
   /**
    * Holds the oldest message first. Entries past the third wait until earlier ones expire.
    */
   private static Vector messages;
   private static int tickCounter;
   private static Rect2 headerFrame;
   private static Image hpBarBottom;
   private static Image hpBarMiddle;
   private static Image spBarMiddle;
   private static Image spBarBottom;
   private static Image spBarCover;
   private static Image spBarCoverPre;
   /**
    * The layout cell currently highlighted in group itemId, or -1 for none. Being static, it
    * carries over between panels.
    */
   public static int activeButton = -1;

   public StatusPanel() {
      super(8);
   }

   /**
    * The newest message goes last. The first three unhide cells 14, 13 and 12 in turn (size 1
    * gives 14 - 1 + 1 = 14), and later ones leave the cells alone.
    */
   public static void addMessage(String message) {
      messages.insertElementAt(message, messages.size());
      if(messages.size() <= 3) {
         UiLayout.getInstance().setHidden(8, 14 - messages.size() + 1, false);
         UiLayout.getInstance().resetCell(8, 14 - messages.size() + 1);
      }

   }

   public final void onSelect(int index) {
      // Clears the highlight left by the last button before the selection moves; onChange and
      // onHide do the same.
      if(activeButton > 0) {
         UiLayout.getInstance().setAnimated(this.itemId, activeButton, false);
      }

      super.onSelect(index);
   }

   public final void onTouch(int x, int y) {
      // This branch toggles the skill group between 0 and 1. Any value other than 0 becomes 0.
      if(Rect2.contains(UiLayout.getInstance().cellRect(8, 30), x, y)) {
         PlayerState deck = GameLoop.gameState.focus.deck;
         deck.setSkillGroup((short)(deck.getSkillGroup() == 0?1:0));
         activeButton = 30;
         UiLayout.getInstance().setAnimated(this.itemId, activeButton, true);
      }

      // Not chained to the toggle above, so a touch on the toggle is still tested against the
      // cells below.
      if(Rect2.contains(UiLayout.getInstance().cellRect(8, 23), x, y)) {
         activeButton = 23;
         UiLayout.getInstance().setAnimated(this.itemId, activeButton, true);
         // The touch is turned into a key press, so onActivate's key handling picks it up as a
         // keypress.
         KeyState.pressMask(65536);
      } else if(Rect2.contains(UiLayout.getInstance().cellRect(8, 22), x, y)) {
         activeButton = 22;
         UiLayout.getInstance().setAnimated(this.itemId, activeButton, true);
         KeyState.pressMask(131072);
      } else if(Rect2.contains(UiLayout.getInstance().cellRect(8, 37), x, y)) {
         GameScreen.battle = null;
         ScreenManager.getInstance().setScreen(new PaymentScreen());
      } else if(Rect2.contains(UiLayout.getInstance().cellRect(8, 38), x, y)) {
         // Shows a banner when a snapshot already exists or the level id is 1. Battle 0 starts
         // only when neither holds.
         if(PaymentScreen.hasSnapshot()) {
            Banner.showBanner("\u5f53\u524d\u5df2\u7ecf\u5728\u66b4\u8d70\u6a21\u5f0f");
         } else if(GameLoop.gameState.levelId == 1) {
            Banner.showBanner("\u6b64\u5173\u5361\u65e0\u9700\u5f00\u542f\u66b4\u8d70\u6a21\u5f0f");
         } else {
            GameScreen.startBattle(0);
         }
      }

      for(int button = 25; button <= 29; ++button) {
         if(Rect2.contains(UiLayout.getInstance().cellRect(8, button), x, y)) {
            activeButton = button;
            int slotIndex = button - 25;
            PlayerState deck = GameLoop.gameState.focus.deck;
            short skill = deck.getGrid(deck.getSkillGroup(), slotIndex);
            // The slot's skill is looked up in the current skill group. An empty slot (-1) or a
            // skill that is not set starts battle 3; otherwise the slot is used.
            if(skill == -1 || !deck.isSet(skill)) {
               GameScreen.startBattle(3);
            } else {
               GameLoop.gameState.focus.useSkillSlot(slotIndex);
            }
         }
      }

   }

   public final void show() {
      ButtonController.getInstance().endInput();
   }

   public final void onChange(int index) {
      super.onChange(index);
      if(activeButton > 0) {
         UiLayout.getInstance().setAnimated(this.itemId, activeButton, false);
      }

   }

   protected final void drawContent(Renderer renderer) {
      // Runs onActivate on every draw, so message expiry and button highlights are current before
      // painting.
      this.onActivate();
      BattleController battle = GameLoop.gameState.focus;
      int upgradeLevel = battle.getUpgradeLevel();
      int spWidth = spBarMiddle.getWidth();
      Avatar.getInstance();
      HitOrbSystem.getInstance();
      HitOrbSystem.updateAndDraw(renderer);
      int rankLevel = battle.getRankLevel();
      int hpWidth = hpBarMiddle.getWidth();

      int i;
      // Draws one middle segment per rank level from x 146, then the end cap after them. With
      // rankLevel 2 and a 10-pixel segment, the middles go at 146 and 156 and the cap at 166. The
      // SP bar below follows the same scheme from x 93, y 13.
      for(i = 0; i < rankLevel; ++i) {
         renderer.drawImage(hpBarMiddle, hpWidth * i + 146, 1, 20);
      }

      renderer.drawImage(hpBarBottom, hpWidth * rankLevel + 146, 1, 20);

      for(i = 0; i < upgradeLevel; ++i) {
         renderer.drawImage(spBarMiddle, spWidth * i + 93, 13, 20);
      }

      renderer.drawImage(spBarBottom, spWidth * upgradeLevel + 93, 13, 20);
      // Cell 3's frame is widened by the SP segments' total width plus 5 before drawSpBar, and
      // cell 2's by the HP segments' total width before drawHpBar.
      Rect2 frame;
      (frame = UiLayout.getInstance().cellRect(this.itemId, 3)).setWidth(frame.getWidth() + spWidth * upgradeLevel + 5);
      HudRenderer.drawSpBar(renderer, frame);
      renderer.drawImage(spBarCover, 65, 17, 20);

      for(i = 0; i < upgradeLevel; ++i) {
         renderer.drawImage(spBarCoverPre, spWidth * i + 93 + 2, 17, 20);
      }

      (frame = UiLayout.getInstance().cellRect(this.itemId, 2)).setWidth(frame.getWidth() + hpWidth * rankLevel);
      HudRenderer.drawHpBar(renderer, frame);
      HudRenderer.drawLevel(renderer, this.itemId, 10);
      battle.drawStatus(renderer);
      battle.onTouch(renderer);
      if(messages.size() > 0) {
         // Visible messages fill the cells ending at 17: one message uses cell 17, and three use
         // cells 15 to 17. Each is drawn only once the cell three below it (12 to 14, unhidden in
         // addMessage) reports ready.
         int firstCell = 3 - Math.min(messages.size(), 3) + 15;

         for(i = 0; i < messages.size() && i < 3; ++i) {
            if(UiLayout.getInstance().isReady(8, firstCell + i - 3)) {
               UiLayout.getInstance().drawLabel(renderer, (String)messages.elementAt(i), 8, firstCell + i);
            }
         }
      }

      GameLoop.gameState.renderView(renderer, headerFrame);
      HudRenderer.drawSkillSlots(renderer, this.itemId);
   }

   protected final void onUpdate() {
      // Hides the three message cells so addMessage can unhide them one by one.
      for(int i = 0; i < 3; ++i) {
         UiLayout.getInstance().setHidden(8, i + 12, true);
      }

      if(messages == null) {
         messages = new Vector(8);
      }

      if(messages.size() > 0) {
         messages.removeAllElements();
      }

      if(headerFrame == null) {
         headerFrame = UiLayout.getInstance().cellRect(8, 5);
      }

      if(hpBarBottom == null) {
         hpBarBottom = GameUtil.loadImage("/img/hp_bar_bottom.png");
      }

      if(spBarBottom == null) {
         spBarBottom = GameUtil.loadImage("/img/sp_bar_bottom.png");
      }

      if(spBarCover == null) {
         spBarCover = GameUtil.loadImage("/img/sp_bar_cover.png");
      }

      // beginInput here pairs with endInput in show().
      ButtonController.getInstance().beginInput();
      if(spBarMiddle == null) {
         spBarMiddle = GameUtil.loadImage("/img/sp_bar_middle.png");
      }

      if(spBarCoverPre == null) {
         spBarCoverPre = GameUtil.loadImage("/img/sp_bar_cover_pre.png");
      }

      if(hpBarMiddle == null) {
         hpBarMiddle = GameUtil.loadImage("/img/hp_bar_middle.png");
      }

   }

   protected final void onShow() {
   }

   protected final void onActivate() {
      // Cell 18 is hidden while the focused battle's progress is zero or below.
      UiLayout.getInstance().setHidden(8, 18, GameLoop.gameState.focus.progress <= 0);
      // After frameRate * 2 frames, the oldest message is dropped and cell 15 - size (size taken
      // before removal) is hidden. With one message, that is cell 14.
      if(messages.size() > 0 && ++tickCounter >= GameLoop.frameRate * 2) {
         tickCounter = 0;
         int firstCell = 3 - messages.size() + 12;
         UiLayout.getInstance().setHidden(8, firstCell + 0, true);
         messages.removeElementAt(0);
         if(messages.size() >= 3) {
            UiLayout.getInstance().resetCell(8, 14);
         }
      }

      // Only the first matching key in this chain counts. Masks 1, 2, 4 and 8 each light one of
      // cells 33, 35, 34 and 36 and turn the other three off. Mask 262144 lights cell 31, and mask
      // 0 turns all of them off and clears activeButton.
      if(KeyState.isPressed(1)) {
         UiLayout.getInstance().setAnimated(8, 33, true);
         UiLayout.getInstance().setAnimated(8, 34, false);
         UiLayout.getInstance().setAnimated(8, 35, false);
         UiLayout.getInstance().setAnimated(8, 36, false);
         activeButton = 33;
      } else if(KeyState.isPressed(2)) {
         UiLayout.getInstance().setAnimated(8, 33, false);
         UiLayout.getInstance().setAnimated(8, 34, false);
         UiLayout.getInstance().setAnimated(8, 35, true);
         UiLayout.getInstance().setAnimated(8, 36, false);
         activeButton = 35;
      } else if(KeyState.isPressed(4)) {
         UiLayout.getInstance().setAnimated(8, 33, false);
         UiLayout.getInstance().setAnimated(8, 34, true);
         UiLayout.getInstance().setAnimated(8, 35, false);
         UiLayout.getInstance().setAnimated(8, 36, false);
         activeButton = 34;
      } else if(KeyState.isPressed(8)) {
         UiLayout.getInstance().setAnimated(8, 33, false);
         UiLayout.getInstance().setAnimated(8, 34, false);
         UiLayout.getInstance().setAnimated(8, 35, false);
         UiLayout.getInstance().setAnimated(8, 36, true);
         activeButton = 36;
      } else if(KeyState.isPressed(262144)) {
         UiLayout.getInstance().setAnimated(8, 33, false);
         UiLayout.getInstance().setAnimated(8, 34, false);
         UiLayout.getInstance().setAnimated(8, 35, false);
         UiLayout.getInstance().setAnimated(8, 36, false);
         UiLayout.getInstance().setAnimated(8, 31, true);
         activeButton = 31;
      } else if(KeyState.isPressed(0)) {
         UiLayout.getInstance().setAnimated(8, 33, false);
         UiLayout.getInstance().setAnimated(8, 34, false);
         UiLayout.getInstance().setAnimated(8, 35, false);
         UiLayout.getInstance().setAnimated(8, 36, false);
         UiLayout.getInstance().setAnimated(8, 31, false);
         activeButton = -1;
      }

      // Clears the toggle cell every frame, so the highlight set on touch lasts only until the
      // next draw.
      UiLayout.getInstance().setAnimated(8, 30, false);

      // A slot button set by onTouch is lit, and activeButton is reset in the same pass. On the
      // next pass every slot cell is turned off, so the highlight lasts one frame.
      for(int button = 25; button <= 29; ++button) {
         if(activeButton == button) {
            UiLayout.getInstance().setAnimated(this.itemId, activeButton, true);
            activeButton = -1;
         } else {
            UiLayout.getInstance().setAnimated(this.itemId, button, false);
         }
      }

   }

   public final void onHide() {
      if(activeButton > 0) {
         UiLayout.getInstance().setAnimated(this.itemId, activeButton, false);
      }

   }
}
