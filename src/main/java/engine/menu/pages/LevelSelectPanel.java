/*
 * Lets the player pick one of five level tabs (cells 4 to 8 of layout group 6) and then one of
 * five stages (cells 9 to 13). A second tap on the same stage starts that level. onUpdate reloads
 * Progress from the DB_ZERO_LEVEL record and picks the opening tab from the running or highest
 * level. drawContent then re-derives the cells' animated flags from selectedLevel and Progress on
 * every draw. A tab change clears the star cells so the next draw can mark them again, and cell 3
 * leads back to the title screen.
 */
package engine.menu.pages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import b.a.a.Image;
import engine.GameLoop;
import engine.audio.GameUtil;
import engine.effects.Banner;
import engine.map.UiLayout;
import engine.progress.Progress;
import engine.state.GameScreen;
import engine.state.ScreenManager;
import engine.game.screen.LoadingScreen;
import engine.game.screen.PaymentScreen;
import engine.game.screen.TitleScreen;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.Widget;
import engine.util.SaveManager;
import app.render.RecordStorage;
import app.render.Rect2;
import app.render.Renderer;

public final class LevelSelectPanel extends Widget {
   /**
    * Static, so the five tab icons are loaded once and shared by every panel. Index i matches
    * selectedLevel and file number i + 1.
    */
   private static Image[] levelIcons = new Image[5];
   private int selectedLevel;
   /**
    * -1 means no stage is picked. It goes back to -1 after a tab change and after every second
    * tap.
    */
   private int selectedStage;
   private Image questionIcon;

   public LevelSelectPanel() {
      super(6);
      this.selectedStage = -1;
      SaveManager.loadFee();
      this.onUpdate();
      this.questionIcon = GameUtil.loadImage("/img/wenhao.png");
   }

   public final void onTouch(int x, int y) {
      super.onTouch(x, y);
      if(!Rect2.contains(UiLayout.getInstance().cellRect(6, 3), x, y)) {
         for(int level = 0; level < 5; ++level) {
            if(Rect2.contains(UiLayout.getInstance().cellRect(6, level + 4), x, y)) {
               // Tab 4 stays locked until Progress reaches index 62. The early return skips stage
               // handling for this touch.
               if(level == 4 && !Progress.isIndexReached(62)) {
                  Banner.showBanner("\u9690\u85cf\u5173\u5361\u9700\u8981\u901a\u5173\u624d\u80fd\u8fdb\u5165\u5546\u5e97\u8d2d\u4e70\u89e3\u9501");
                  return;
               }

               // drawContent only ever sets star flags to true, so the old tab's stars must be
               // cleared here or they would still show on the new tab.
               if(this.selectedLevel != level) {
                  this.selectedLevel = level;
                  HudRenderer.reset();
                  this.selectedStage = -1;

                  for(int cell = 16; cell <= 36; ++cell) {
                     UiLayout.getInstance().setAnimated(6, cell, false);
                  }
               }
            }
         }

         for(int stage = 0; stage < 5; ++stage) {
            if(Rect2.contains(UiLayout.getInstance().cellRect(6, stage + 9), x, y)) {
               // First tap selects a stage, a second tap on the same stage enters it.
               if(this.selectedStage != stage) {
                  this.selectedStage = stage;
                  HudRenderer.setSelection(6, stage + 9);
               } else {
                  HudRenderer.reset();
                  int levelIndex = Progress.indexOf(this.selectedLevel, this.selectedStage);
                  // Only levels up to the highest one reached may start. Later ones show a banner
                  // instead.
                  if(levelIndex <= Progress.getMaxLevel()) {
                     // While slot four is not bought, the first stage of tab 0 starts battle 4
                     // instead of loading the level.
                     if(this.selectedLevel == 0 && this.selectedStage == 0 && !PaymentScreen.isSlotFourPurchased()) {
                        GameScreen.startBattle(4);
                     } else {
                        // The per-stage purchase flag decides whether the snapshot is taken or
                        // restored before the level loads.
                        if(PaymentScreen.purchasedCells[this.selectedLevel][this.selectedStage]) {
                           PaymentScreen.takeSnapshot();
                        } else {
                           PaymentScreen.restoreSnapshot();
                        }

                        LoadingScreen.startNewGame(levelIndex);
                     }
                  } else {
                     Banner.showBanner("\u5173\u5361\u5c1a\u672a\u5f00\u542f");
                  }

                  // Reset whether or not the level started, so the next tap on a stage only
                  // selects it again.
                  this.selectedStage = -1;
               }
            }
         }

      } else {
         HudRenderer.reset();
         ScreenManager.getInstance().setScreen(new TitleScreen());
      }
   }

   protected final void drawContent(Renderer renderer) {
      renderer.fillRect(Renderer.screenBounds);
      UiLayout.getInstance().drawCell(renderer, 6, 0);
      Rect2 rect;
      if(this.selectedLevel != -1 && this.selectedLevel < 5 && levelIcons[this.selectedLevel] != null) {
         rect = UiLayout.getInstance().cellRect(6, 37);
         renderer.drawImage(levelIcons[this.selectedLevel], rect.getX(), rect.getY(), 20);
      }

      int i;
      for(i = 0; i < 5; ++i) {
         if(this.selectedLevel == i) {
            UiLayout.getInstance().setAnimated(6, i + 4, true);
         } else {
            UiLayout.getInstance().setAnimated(6, i + 4, false);
         }
      }

      for(i = 0; i < 5; ++i) {
         boolean reachable = Progress.canReach(this.selectedLevel, i);
         UiLayout.getInstance().setAnimated(6, i + 9, reachable);
      }

      for(i = 0; i < 5; ++i) {
         int score = Progress.getValue(this.selectedLevel, i);
         // Score gives rank 2 at 90 or more, 1 from 60 to 89, 0 from 1 to 59 and -1 otherwise. The
         // loop below then animates star cells 16 + 3i + star for each star above that rank. For
         // stage 1, a score of 75 gives rank 1 and animates only cell 21, while a score of 0
         // animates cells 19, 20 and 21.
         int rank = score >= 90?2:(60 <= score && score < 90?1:(score > 0 && score < 60?0:-1));

         for(int star = 2; star > rank; --star) {
            UiLayout.getInstance().setAnimated(6, star + 16 + i * 3, true);
         }
      }

      UiLayout.getInstance().drawOverlay(renderer);
      // Until index 62 is reached, the question icon is drawn over tab cell 8 (the locked tab 4),
      // shifted 10 pixels up and left.
      if(!Progress.isIndexReached(62)) {
         rect = UiLayout.getInstance().cellRect(6, 8);
         renderer.drawImage(this.questionIcon, rect.getX() - 10, rect.getY() - 10, 20);
      }

   }

   public final boolean isVisible() {
      return false;
   }

   protected final void onUpdate() {
      for(int cell = 16; cell <= 36; ++cell) {
         UiLayout.getInstance().setAnimated(6, cell, false);
      }

      this.selectedStage = -1;
      byte[] data = RecordStorage.readRecord("DB_ZERO_LEVEL");
      // A missing record leaves Progress as it was. A read error is only printed, and the panel
      // carries on.
      if(data != null) {
         try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byteStream);
            Progress.getInstance();
            Progress.load(input);
            input.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      int level;
      // A running game's level takes priority over the highest level reached.
      if(GameLoop.gameState != null) {
         level = GameLoop.gameState.levelId;
      } else {
         level = Progress.getMaxLevel();
      }

      // Picks the chapter tab that holds the current level.
      if(level > 1) {
         // Each tab covers 15 levels after the first two. Levels 0 to 16 give tab 0, 17 gives (17
         // - 2) / 15 = 1, and 62 gives 60 / 15 = 4, the tab locked above.
         level -= 2;
         this.selectedLevel = level / 15;
      } else {
         this.selectedLevel = 0;
      }

      for(int i = 0; i < levelIcons.length; ++i) {
         if(levelIcons[i] == null) {
            levelIcons[i] = GameUtil.loadImage("/img/xuanguan" + (i + 1) + ".png");
         }
      }

   }

   protected final void onShow() {
      HudRenderer.reset();
   }

   protected final void onActivate() {
   }
}
