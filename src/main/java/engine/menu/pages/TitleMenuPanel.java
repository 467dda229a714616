/*
 * Runs the title menu as a four-state machine: 0 shows the main buttons, 1 the about text, 2 the
 * help image and 3 the options panel. In state 0, the buttons of group 4 switch state or leave the
 * screen. Any touch in state 1 or 2 returns to state 0. In state 3, cell 3 of group 6 returns to
 * state 0 and other touches go to the options panel.
 */
package engine.menu.pages;

import b.a.a.Image;
import engine.audio.GameUtil;
import engine.audio.SoundManager;
import engine.map.PhraseTable;
import engine.map.UiLayout;
import engine.state.ScreenManager;
import engine.game.screen.IntroScreen;
import engine.game.screen.PaymentScreen;
import engine.ui.widget.Widget;
import app.render.Rect2;
import app.render.Renderer;

public final class TitleMenuPanel extends Widget {
   private OptionsPanel detailPanel;
   int scrollY;
   int marginX;
   int marginY;
   private Image helpImage;
   private int state;

   public TitleMenuPanel() {
      super(4);
      this.detailPanel = null;
      this.scrollY = 0;
      this.marginX = 60;
      this.marginY = 20;
      this.detailPanel = new OptionsPanel();
      this.helpImage = GameUtil.loadImage("img/help.png");
      this.state = 0;
      SoundManager.getInstance().playMusic(1);
   }

   private static boolean hitTest(int x, int y, int group, int cell) {
      return Rect2.contains(UiLayout.getInstance().cellRect(group, cell), x, y);
   }

   public final void onTouch(int x, int y) {
      super.onTouch(x, y);
      switch(this.state) {
      case 0:
         if(hitTest(x, y, 4, 6)) {
            PaymentScreen.openMoreGames();
         } else if(hitTest(x, y, 4, 2)) {
            SoundManager.getInstance().playEffect(54);
            ScreenManager.getInstance().setScreen(new IntroScreen());
         } else if(hitTest(x, y, 4, 3)) {
            this.state = 2;
         } else if(hitTest(x, y, 4, 4)) {
            this.state = 1;
         } else if(hitTest(x, y, 4, 5)) {
            this.state = 3;
            SoundManager.getInstance().playEffect(57);
         } else if(hitTest(x, y, 4, 7)) {
            PaymentScreen.exitPayment();
         }
         break;
      case 1:
         this.state = 0;
         break;
      case 2:
         this.state = 0;
         break;
      case 3:
         if(hitTest(x, y, 6, 3)) {
            this.state = 0;
            SoundManager.getInstance().playEffect(56);
         } else {
            this.detailPanel.onTouch(x, y);
         }
      }

   }

   protected final void drawContent(Renderer renderer) {
      switch(this.state) {
      case 0:
         // State 0 draws nothing of its own here.
         break;
      case 1:
         renderer.fillScreen(0);
         // Draws white text on a screen filled with 0. Text x is marginY + marginX = 80, y starts
         // at marginX + scrollY = 60 when scrollY is 0, and the wrap width is 400 - 2 * 60 = 280.
         renderer.getGraphics().setColor(16777215);
         String[] lines = PhraseTable.getAboutLines();
         int textX = this.marginY;
         textX += this.marginX;
         int scroll = this.scrollY;
         renderer.drawWrappedText(lines, textX + 0, this.marginX + scroll, 400 - this.marginX * 2, 20);
         break;
      case 2:
         renderer.drawImage(this.helpImage, 0, 0, 20);
         break;
      case 3:
         this.detailPanel.draw(renderer);
      }

   }

   protected final void onUpdate() {
   }

   protected final void onShow() {
      // Drops the panel's references to the help image and the options panel, which states 2 and 3
      // draw with.
      this.helpImage = null;
      this.detailPanel = null;
   }

   protected final void onActivate() {
   }
}
